/* Stand-in for the AMap map SDK (see README). */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/** Like the SDK, keeps every list of custom options it was given in one internal list. */
public final class BuildingOverlay {
    /** The SDK's internal store of all options drawn. */
    public static final class TotalOptions {
        public final List<BuildingOverlayOptions> allOptionList = new ArrayList<>();
    }

    private final BuildingOverlayOptions defaultOptions = new BuildingOverlayOptions();
    private final TotalOptions buildingOverlayTotalOptions = new TotalOptions();
    private List<BuildingOverlayOptions> customOptions;

    public BuildingOverlayOptions getDefaultOptions() { return defaultOptions; }

    public List<BuildingOverlayOptions> getCustomOptions() { return customOptions; }

    public synchronized void setCustomOptions(List<BuildingOverlayOptions> options) {
        customOptions = options;
        buildingOverlayTotalOptions.allOptionList.addAll(options);
    }
}
