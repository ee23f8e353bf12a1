/*
 * Replaces the map's own building layer with a BuildingOverlay whose buildings come from a JSON
 * array, each entry giving side and top colors and a footprint path. The constructor hides the
 * stock buildings and sets default colors. renderBuildings parses the entries into options and
 * swaps them in. Both it and destroy first strip the previously set custom options from the
 * overlay's internal list through reflection.
 */
package com.zalrevio.libgaodemaptcrender;

import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BuildingOverlay;
import com.amap.api.maps.model.BuildingOverlayOptions;
import com.amap.api.maps.model.LatLng;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuildingAnalyzer {

    /**
     * Created once per analyzer; every render replaces only its custom options.
     */
    private final BuildingOverlay buildingOverlay;

    public BuildingAnalyzer(AMap map) {
        map.showBuildings(false);
        buildingOverlay = map.addBuildingOverlay();
        // Both defaults use alpha 220, so untouched buildings stay slightly translucent.
        buildingOverlay.getDefaultOptions()
                .setBuildingTopColor(Color.argb(220, 240, 240, 240))
                .setBuildingSideColor(Color.argb(220, 180, 180, 180));
    }

    public void destroy(){
        removeCustomOptions(buildingOverlay.getCustomOptions());
    }

    public void renderBuildings(JSONArray buildings){
        List<BuildingOverlayOptions> buildingOverlayOptionsList = new ArrayList<>();
        for(int i = 0; i < buildings.length(); i++){
            // A malformed entry, such as a missing key or a bad color, is logged and skipped while
            // the other entries still render.
            try {
                JSONObject building = buildings.getJSONObject(i);
                String sideColor = building.getString("sideColor"),
                        topColor = building.getString("topColor");
                JSONArray array = building.getJSONArray("path");

                List<LatLng> path = new ArrayList<>();
                for(int j = 0; j < array.length(); j++){
                    // Each footprint point is its own JSON array, converted by
                    // MapTools.jsonArrayToLatLng.
                    path.add(MapTools.jsonArrayToLatLng(array.getJSONArray(j)));
                }

                BuildingOverlayOptions options = new BuildingOverlayOptions();
                options.setBuildingSideColor(Color.parseColor(sideColor))
                        .setBuildingTopColor(Color.parseColor(topColor))
                        .setBuildingLatlngs(path);
                buildingOverlayOptionsList.add(options);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
        // Old options are removed only after parsing finishes, so the previous buildings stay
        // until the new list is ready.
        removeCustomOptions(buildingOverlay.getCustomOptions());
        if(buildingOverlayOptionsList.isEmpty()){
            // An input with no usable entries still ends with a single blank option, after the
            // earlier custom buildings were removed above.
            buildingOverlayOptionsList.add(new BuildingOverlayOptions());
        }
        buildingOverlay.setCustomOptions(buildingOverlayOptionsList);
    }

    // The SDK keeps old custom options in an internal list; remove them through reflection.
    private void removeCustomOptions(List<BuildingOverlayOptions> options){
        if(options == null || options.isEmpty()){
            return;
        }
        try {
            // The field is looked up on the overlay's runtime class; any lookup or access failure
            // is caught and logged, and the old options stay in the list.
            Field field = buildingOverlay.getClass().getDeclaredField("buildingOverlayTotalOptions");
            field.setAccessible(true);
            Object totalOptions = field.get(buildingOverlay);
            if(totalOptions != null){
                Object allOptionList = totalOptions.getClass().getField("allOptionList").get(totalOptions);
                // removeAll drops only the elements equal to the given options, so any other
                // entries in that list remain.
                if(allOptionList instanceof List){
                    ((List) allOptionList).removeAll(options);
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
}
