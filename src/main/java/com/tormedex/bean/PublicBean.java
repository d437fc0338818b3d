package com.tormedex.bean;

/** The "pub" block every server answer carries; status "0" = OK. */
public class PublicBean {
    /**
     * Filled from "pub". A numeric status becomes text, so compare it with "0".
     */
    public String status;
    public String msg;

    public String getStatus() {
        return status;
    }
}
