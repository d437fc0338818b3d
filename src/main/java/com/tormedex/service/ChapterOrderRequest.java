/*
 * Carries one chapter request through the service. ChapterRequestTask fills listeners from the
 * service's map by chapter key, and the pay and download calls receive this same object.
 */
package com.tormedex.service;

import com.tormedex.bean.BookInfo;

import java.util.ArrayList;

/**
 * 章节订购/加载请求.
 * readAction: "1" 下一章, "2" 上一章, "3" 打开/目录/下载.
 */
public class ChapterOrderRequest {
    public String readAction;
    public BookInfo bookInfo;
    /**
     * 该章节的监听器(ChapterLoadListener),由service在请求开始时填入.
     */
    public ArrayList listeners;
    /**
     * 自动购买,不弹确认页.
     */
    public boolean autoBuy;
    public boolean isFromCatelog;

    public ChapterOrderRequest(String readAction, BookInfo bookInfo) {
        this.readAction = readAction;
        this.bookInfo = bookInfo;
    }
}
