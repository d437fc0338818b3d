/*
 * Response bean carrying the list of special-offer books, each reusing the bookstore search book
 * fields.
 */
package com.tormedex.bean;

import java.util.List;

/** Answer of the special-offer books. */
public class SpecialPayBean extends PublicResBean {
    public List<SpecialBook> specialBookList;

    public static class SpecialBook extends BookstoreSearchResultBeanInfo.SearchBookBean {
    }
}
