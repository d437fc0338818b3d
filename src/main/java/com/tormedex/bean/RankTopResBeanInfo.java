/*
 * Holds the ranks answer as a tree: rank groups, each a titled list of ranks with some of their
 * books, plus a separate grid of hot ranks. fill builds every level from nested JSON objects and
 * arrays keyed by the field names. A null at any level means that key was absent, so a caller
 * walking the tree checks each level.
 */
package com.tormedex.bean;

import java.util.List;

/** Answer of the ranks. */
public class RankTopResBeanInfo extends PublicResBean {
    public RankTopResBean rankTopResBean;

    public RankTopResBean getRankTopResBean() {
        return rankTopResBean;
    }

    public static class RankTopResBean {
        public List<RankBeanInfo> rankList;
        public List<RankHotBeanInfo> rankHotList;

        public List<RankBeanInfo> getRankList() {
            return rankList;
        }

        public List<RankHotBeanInfo> getRankHotList() {
            return rankHotList;
        }
    }

    /** A group of ranks under one title. */
    public static class RankBeanInfo {
        /**
         * The key is spelled "rankSupertName" as written, and fill needs the JSON to use that same
         * spelling.
         */
        public String rankSupertName;
        public List<RankTopDetail> rankTopDetailList;

        public String getRankSupertName() {
            return rankSupertName;
        }

        public List<RankTopDetail> getRankTopDetailList() {
            return rankTopDetailList;
        }
    }

    public static class RankTopDetail {
        public String rankId;
        public String rankName;
        /** An http URL or a local path. */
        public String imgIcon;
        public String rankUrl;
        /**
         * Each row keeps only bookId and bookName; fill ignores any other keys in the JSON object.
         */
        public List<RecommendBookBean> recommendList;

        public String getRankName() {
            return rankName;
        }

        public String getImgIcon() {
            return imgIcon;
        }

        public List<RecommendBookBean> getRecommendList() {
            return recommendList;
        }
    }

    public static class RecommendBookBean {
        public String bookId;
        public String bookName;

        public String getBookName() {
            return bookName;
        }
    }

    /** A cell of the hot-rank grid; a tap opens rankUrl titled rankName. */
    public static class RankHotBeanInfo {
        public String rankHotName;
        public String rankName;
        public String rankUrl;

        public String getRankHotName() {
            return rankHotName;
        }

        public String getRankName() {
            return rankName;
        }

        public String getRankUrl() {
            return rankUrl;
        }
    }
}
