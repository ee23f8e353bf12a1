package com.zalrevio.libgaodemaptcrender.bean;

/**
 * searchPOI's argument from JS. location is [longitude, latitude]; with it, radius (metres)
 * bounds the search.
 */
public class POIParams {
    public String keyword = "";
    public String type = "";
    public String city = "";
    public double[] location;
    public int radius = 3000;
    public int pageSize = 20;
    public int pageNum = 1;
}
