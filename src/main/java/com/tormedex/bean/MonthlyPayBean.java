/*
 * Holds the monthly-pay categories, each a named group of packages. Both lists start empty rather
 * than null, because fill leaves fields of absent keys untouched. parseJSON fills this same
 * instance and returns it, so a fresh response and cached text read the same way.
 */
package com.tormedex.bean;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Answer of the monthly-pay categories (164), also read back from its cached text. */
public class MonthlyPayBean extends PublicResBean {
    public List<MonthlyPayCategory> list = new ArrayList<MonthlyPayCategory>();

    /**
     * Fills this instance in place: keys present in json replace earlier values, so a second call
     * replaces the lists rather than merging them.
     */
    public MonthlyPayBean parseJSON(JSONObject json) throws JSONException {
        return fill(this, json);
    }

    /** A group of monthly packages. */
    public static class MonthlyPayCategory {
        public String superName;
        /**
         * Read from the JSON key "pdList"; getSubList just returns it under another name.
         */
        public List<MonthlyBookBag> pdList = new ArrayList<MonthlyBookBag>();

        public List<MonthlyBookBag> getSubList() {
            return pdList;
        }

        public String getSuperName() {
            return superName;
        }
    }

    /** One monthly package. */
    public static class MonthlyBookBag {
        public String id;
        public String name;
        public String imgShow;
        public String recommendBooks;
        public String countBook;

        public String getName() {
            return name;
        }

        public String getImgShow() {
            return imgShow;
        }

        public String getRecommendBooks() {
            return recommendBooks;
        }

        public String getCountBook() {
            return countBook;
        }
    }
}
