package com.tormedex.bean;

import java.util.List;

/** The recharge options: what each gives and the address its order goes to. */
public class RechargeListBean extends PublicResBean {
    public List<RechargeItem> rechargeList;

    /**
     * One option; url is the address its order goes to.
     */
    public static class RechargeItem {
        public String id;
        public String name;
        public String desc;
        public String url;
    }
}
