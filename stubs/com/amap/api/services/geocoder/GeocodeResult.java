/* Stand-in for the AMap search SDK over amap-data.json (see README): only the members this app calls. */
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
