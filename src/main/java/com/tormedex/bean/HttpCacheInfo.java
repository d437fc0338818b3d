package com.tormedex.bean;

/** A cached server response, one per interface key. */
public class HttpCacheInfo {
    /**
     * The interface key; there is one cached response per key.
     */
    public String key;
    /**
     * The raw response text.
     */
    public String response;
}
