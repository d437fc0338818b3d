package com.tormedex.bean;

/** Answer of the push client id upload; status "0" or "5016" = done. */
public class GeXinResBeanInfo extends PublicResBean {
}
