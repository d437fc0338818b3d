package com.tormedex.bean;

/**
 * A row of the monthly pay-record list: type 1 is the month header (payMonth), type 0 one book's
 * spending in that month.
 */
public class PayRecordBeanInfo {
    /**
     * 1 is a month header and 0 is a book row; a new bean starts at 0.
     */
    public int type;
    public String payMonth;
    public String bookname;
    public String sumPrice;
    /** 1 = charged per book, otherwise per chapter. */
    public int bookstatus;
    public String lastPayTime;

    public String getPayMonth() {
        return payMonth;
    }

    public String getBookname() {
        return bookname;
    }

    public String getSumPrice() {
        return sumPrice;
    }

    public int getBookstatus() {
        return bookstatus;
    }

    public String getLastPayTime() {
        return lastPayTime;
    }
}
