/*
 * Holds the three lists of the search home answer, reusing SearchBookBean for the hot books. fill
 * builds each list from the JSON array of the same name. A list stays null when its key is absent
 * or null, so callers check before use.
 */
package com.tormedex.bean;

import java.util.List;

/** Answer of the search home (165): hot books, hot words and the hint words. */
public class BookstoreSearchBeanInfo extends PublicResBean {
    public List<BookstoreSearchResultBeanInfo.SearchBookBean> searchHotList;
    public List<BookstoreSearchKeyBean> searchHotKeys;
    public List<BookstoreSearchKeyBean> searchDefaltKeyBeans;

    public List<BookstoreSearchResultBeanInfo.SearchBookBean> getSearchHotList() {
        return searchHotList;
    }

    public List<BookstoreSearchKeyBean> getSearchHotKeys() {
        return searchHotKeys;
    }

    public List<BookstoreSearchKeyBean> getSearchDefaltKeyBeans() {
        return searchDefaltKeyBeans;
    }

    /**
     * One word of either key list; its text is read from the key "tags".
     */
    public static class BookstoreSearchKeyBean {
        public String tags;

        public String getTags() {
            return tags;
        }
    }
}
