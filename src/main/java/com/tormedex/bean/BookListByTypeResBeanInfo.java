package com.tormedex.bean;

import java.util.List;

/** Answer of a book list (free, serial, label, topic, category or rank books). */
public class BookListByTypeResBeanInfo extends PublicResBean {
    public String title;
    public List<BookListByTypeResBean> bookList;

    /**
     * Inherits the SearchBookBean fields, which fill sets because it walks superclasses.
     */
    public static class BookListByTypeResBean extends BookInfoBySpecialBlock {
    }
}
