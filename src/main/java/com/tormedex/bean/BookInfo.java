package com.tormedex.bean;

import java.io.Serializable;

/**
 * One row of the book table. Numbers start as UNSET and Strings as null, so a bean carrying only
 * its id and the fields a caller sets writes just those fields (BookCatelogUtil.updateBook).
 * Transient fields are shelf UI state and are not stored.
 */
public class BookInfo implements Serializable {
    /**
     * MIN_VALUE marks "not set", so 0 and other small values can still be stored. A field set to
     * UNSET is skipped.
     */
    public static final int UNSET = Integer.MIN_VALUE;

    public String bookid;
    public String bookname;
    public String author;
    public String coverurl;
    /** 2 = a local file. */
    public int bookfrom = UNSET;
    public int format = UNSET;
    /** 1 = sold as a whole book, 2 = by chapter. */
    public int bookstatus = UNSET;
    /** 1 = reading base, 2 = own billing. */
    public int payWay = UNSET;
    /** 1 = ask before each order, 2 = order automatically. */
    public int payRemind = UNSET;
    public int payStatus = UNSET;
    public int confirmStatus = UNSET;
    public int marketStatus = UNSET;
    public String marketId;
    public String price;
    public String currentCatelogId;
    public int isdefautbook = UNSET;
    /** 1 = has been read. */
    public int hasRead = UNSET;
    /** 2 = has new chapters, 3 = left out of the update check. */
    public int isUpdate = UNSET;
    /** 2 = on the shelf. */
    public int isAddBook = UNSET;
    /** Last open time in ms, as text. */
    public String time;

    /**
     * Java serialization skips these, so a deserialized bean has them false.
     */
    public transient boolean blnIsChecked;
    public transient boolean blnIsLightShow;
    private transient boolean addButton;

    public BookInfo() {
    }

    /** A shelf tile that is not a book ("add" or "advert"). */
    public BookInfo(String name, boolean isAddButton) {
        bookname = name;
        addButton = isAddButton;
    }

    public boolean isAddButton() {
        return addButton;
    }

    /** 1 = limited (each order is confirmed), 2 = confirmed. */
    public static int getLimitConfirmStatus(int state) {
        // Every value other than 2, UNSET included, counts as limited. For example, 0 gives 1.
        return state == 2 ? 2 : 1;
    }

    public int getLimitConfirmStatus() {
        // A bean whose confirmStatus was never set reads as limited.
        return getLimitConfirmStatus(confirmStatus);
    }
}
