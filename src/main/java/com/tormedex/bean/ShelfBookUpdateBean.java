/*
 * Holds the per-book status list of the shelf update check and two base addresses, each set by
 * fill from the key of its name.
 */
package com.tormedex.bean;

import java.util.List;

/** Answer of the shelf update check (114). */
public class ShelfBookUpdateBean extends PublicResBean {
    public List<ShelfBookStatus> shelfBookStatusList;
    public String baseUrl;
    public String baseurlLimit;

    public List<ShelfBookStatus> getShelfBookStatusList() {
        return shelfBookStatusList;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getBaseurlLimit() {
        return baseurlLimit;
    }

    public static class ShelfBookStatus {
        public String bookid;
        /**
         * Int fields keep 0 when their key is absent. For newChapter below, 0 reads as "has new
         * chapters".
         */
        public int marketStatus;
        public String marketId;
        /** 0 = the book has new chapters. */
        public int newChapter;
    }
}
