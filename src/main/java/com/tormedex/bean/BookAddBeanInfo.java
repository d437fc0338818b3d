package com.tormedex.bean;

import org.json.JSONArray;

/** Answer of the reading recommendations (124): books people also read, by the same author, alike. */
public class BookAddBeanInfo extends PublicResBean {
    /**
     * Each array holds the book objects of one group, in the class comment's order.
     */
    public JSONArray personJsonObject;
    public JSONArray authorJsonObject;
    public JSONArray bookJsonObject;

    public JSONArray getPersonJsonObject() {
        return personJsonObject;
    }

    public JSONArray getAuthorJsonObject() {
        return authorJsonObject;
    }

    public JSONArray getBookJsonObject() {
        return bookJsonObject;
    }
}
