package com.tormedex.bean;

/** Answer of 103: the server address, pay way, user id and the splash image with its show window. */
public class LogoPictureBean extends PublicResBean {
    public String severIp;
    public int appPayWay;
    public String userId;
    /**
     * beginTime and endTime bound the window in which the splash image is shown.
     */
    public String beginTime;
    public String endTime;
    public String url;
    public String action;
}
