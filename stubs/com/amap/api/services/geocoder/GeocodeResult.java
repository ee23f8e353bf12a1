/* Stand-in for the AMap search SDK over amap-data.json (see README). */
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
