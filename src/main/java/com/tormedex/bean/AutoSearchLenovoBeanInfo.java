/*
 * Holds a search-suggestion answer as a list of LenovoBean items, each carrying a book id, the
 * search key and a suggested key, read through plain getters over public fields.
 */
package com.tormedex.bean;

import java.util.List;

/** Answer of the search suggestions. */
public class AutoSearchLenovoBeanInfo extends PublicResBean {
    public List<LenovoBean> lenovoBeanList;

    public List<LenovoBean> getLenovoBeanList() {
        return lenovoBeanList;
    }

    public static class LenovoBean {
        public String bId;
        public String searchkey;
        public String lenovoKey;

        public String getbId() {
            return bId;
        }

        public String getSearchkey() {
            return searchkey;
        }

        public String getLenovoKey() {
            return lenovoKey;
        }
    }
}
