/* Stand-in for the AMap map SDK (see README). */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class MultiPointOverlay {
    private final MultiPointOverlayOptions options;
    private final List<MultiPointOverlay> owner;
    private volatile List<MultiPointItem> items = new ArrayList<>();

    public MultiPointOverlay(MultiPointOverlayOptions options, List<MultiPointOverlay> owner) {
        this.options = options;
        this.owner = owner;
    }

    public void setItems(List<MultiPointItem> items) { this.items = new ArrayList<>(items); }

    public List<MultiPointItem> getItems() { return items; }

    public BitmapDescriptor getIcon() { return options.icon; }

    public void remove() { owner.remove(this); }
}
