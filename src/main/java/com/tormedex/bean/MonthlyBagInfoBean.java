package com.tormedex.bean;

import java.util.List;

/** Answer of a monthly package's books. */
public class MonthlyBagInfoBean extends PublicResBean {
    public List<MonthlyBookInfo> monthlyBookList;

    /**
     * Inherits the SearchBookBean fields, which fill sets because it walks superclasses.
     */
    public static class MonthlyBookInfo extends BookstoreSearchResultBeanInfo.SearchBookBean {
    }
}
