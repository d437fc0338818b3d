package com.tormedex.bean;

import java.io.File;
import java.io.Serializable;

/**
 * One chapter, keyed by bookid and catelogid. currentPos starts as UNSET and Strings as null, so
 * a bean carrying only its ids and the fields a caller sets writes just those fields
 * (BookCatelogUtil.updateCatelog).
 */
public class CatelogInfo implements Serializable {
    /**
     * Marks currentPos as not set, so a bean holding it leaves the stored position unchanged.
     */
    public static final long UNSET = Long.MIN_VALUE;

    public String bookid;
    public String catelogid;
    public String catelogname;
    /** The chapter's local file (for a local book, the book's file). */
    public String path;
    public long currentPos = UNSET;
    /** "0" = a paid chapter. */
    public String ispay;
    /** "0" = paid for. */
    public String isalreadypay;
    /** "0" = downloaded, "1" = not (or loading). */
    public String isdownload;
    public String preIsdownload;
    public String payUrl;
    public String newUrl;
    public String isNewPayUrl;
    public String nextPayUrl;
    public String prePayUrl;
    public String dlTime;
    public String catelogfrom;
    public String extInfo;
    public String cmConsumePrice;
    public String cmMarketPrice;
    public String cmIsVip;
    public String cmOrderRelationShip;
    public String cmBookAttribute;
    public String payTime;
    /** The pay SDK's err_code of the last failed order (see BookCatelogUtil.getCatelogCountByCode). */
    public String payErrCode;

    public CatelogInfo() {
    }

    public CatelogInfo(String bookid, String catelogid) {
        this.bookid = bookid;
        this.catelogid = catelogid;
    }

    public String getKey() {
        // For example, bookid "12" and catelogid "3" give "12_3". A null id prints as "null".
        return bookid + "_" + catelogid;
    }

    /** The chapter's file is there to read. */
    public boolean isAvailable() {
        // A null or empty path is never available, and no file check is made in that case.
        return path != null && path.length() > 0 && new File(path).exists();
    }
}
