/*
 * Holds the search answer: matched books, recommended books, label books and an optional special
 * topic. Several other answers reuse SearchBookBean as their row type: the search hot list,
 * special blocks, book lists and monthly packages. A change to its fields therefore changes how
 * fill reads all of them.
 */
package com.tormedex.bean;

import java.util.List;

/** Answer of the search (168). */
public class BookstoreSearchResultBeanInfo extends PublicResBean {
    public List<SearchBookBean> searchBookBeans;
    public List<SearchBookBean> recomList;
    public List<SearchBookBean> labelList;
    /**
     * Null when the answer carries no "specialTopic" object. isTopicPresent inside it is a
     * separate flag read from the JSON.
     */
    public SpecialTopic specialTopic;

    public List<SearchBookBean> getSearchBookBeans() {
        return searchBookBeans;
    }

    public List<SearchBookBean> getRecomList() {
        return recomList;
    }

    public List<SearchBookBean> getLabelList() {
        return labelList;
    }

    public SpecialTopic getSpecialTopic() {
        return specialTopic;
    }

    /** A book row of the search screens (results and the hot list). */
    public static class SearchBookBean {
        /**
         * The field names are the JSON keys fill matches exactly, so bookId here differs in case
         * from bookid in BookDetailInfoResBean.
         */
        public String bookId;
        public String bookName;
        public String author;
        public String introduction;
        public String coverWap;
        /** "1"/"2"/"4". */
        public String status;

        public String getBookId() {
            return bookId;
        }

        public String getBookName() {
            return bookName;
        }

        public String getAuthor() {
            return author;
        }

        public String getIntroduction() {
            return introduction;
        }

        public String getCoverWap() {
            return coverWap;
        }

        public String getStatus() {
            return status;
        }
    }

    public static class SpecialTopic {
        public String coverWap;
        public String topicId;
        /**
         * fill sets it from a JSON boolean or from the text "1" or "true"; any other text gives
         * false.
         */
        public boolean isTopicPresent;

        public String getCoverWap() {
            return coverWap;
        }

        public String getTopicId() {
            return topicId;
        }

        public boolean isTopicPresent() {
            return isTopicPresent;
        }
    }
}
