package com.tormedex.bean;

/** A book row of a special block. */
public class BookInfoBySpecialBlock extends BookstoreSearchResultBeanInfo.SearchBookBean {
}
