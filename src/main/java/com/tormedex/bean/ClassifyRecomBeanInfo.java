/*
 * Declares only the row type of a recommended category. The answer class has no list field, so
 * fill sets nothing here beyond the pub block.
 */
package com.tormedex.bean;

/** Recommended categories, each with its picture and some book names. */
public class ClassifyRecomBeanInfo extends PublicResBean {
    public static class ClassifyRecomItemBean {
        public String id;
        public String typeName;
        public String showImg;
        /**
         * Kept as the single string the server sends, not as a list.
         */
        public String bookNames;

        public String getTypeName() {
            return typeName;
        }

        public String getShowImg() {
            return showImg;
        }

        public String getBookNames() {
            return bookNames;
        }
    }
}
