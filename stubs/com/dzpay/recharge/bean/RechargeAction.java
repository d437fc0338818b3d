// Stands in for the maker's recharge SDK (com.dzpay.recharge): its actions.
package com.dzpay.recharge.bean;

public enum RechargeAction {
	PAY
}
