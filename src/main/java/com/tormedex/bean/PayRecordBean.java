package com.tormedex.bean;

import java.util.List;

/** Pay records one order at a time, as PayRecordAdapter lists them (the recharge records' answer). */
public class PayRecordBean extends PublicResBean {
    /**
     * Null when the answer omits recordList.
     */
    public List<PayRecordInfoBean> recordList;

    /**
     * One order's record. payPrice and payUnit are kept as the text the server sends.
     */
    public static class PayRecordInfoBean {
        public String bookName;
        public String unitTips;
        /** "yyyy-MM-dd HH:mm:ss". */
        public String orderTime;
        public String payPrice;
        public String payUnit;

        public String getBookName() {
            return bookName;
        }

        public String getUnitTips() {
            return unitTips;
        }

        public String getOrderTime() {
            return orderTime;
        }

        public String getPayPrice() {
            return payPrice;
        }

        public String getPayUnit() {
            return payUnit;
        }
    }
}
