/* Stand-in for the AMap map SDK (see README). */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class BuildingOverlayOptions {
    private int buildingTopColor = 0xFFFFFFFF;
    private int buildingSideColor = 0xFF999999;
    private List<LatLng> buildingLatlngs = new ArrayList<>();

    public BuildingOverlayOptions setBuildingTopColor(int color) { buildingTopColor = color; return this; }

    public BuildingOverlayOptions setBuildingSideColor(int color) { buildingSideColor = color; return this; }

    public BuildingOverlayOptions setBuildingLatlngs(List<LatLng> latLngs) { buildingLatlngs = latLngs; return this; }

    public int getBuildingTopColor() { return buildingTopColor; }
}
