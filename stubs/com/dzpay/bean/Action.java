// Stands in for the maker's pay SDK (com.dzpay): the actions it runs.
package com.dzpay.bean;

/** Orders, sign-in, RDO recharge and register; each has its own code. */
public enum Action {
	SINGLECHAPTER, SINGLEBOOK, TENCHAPTERS, TWEENTYCHAPTERS, ONEKEY, ONEKEY_DAY, OSLOGIN, RECHARGE_RDO,
	RECHARGE_RDO_GET_SMSVERIFI, RECHARGE_RDO_ENSURE_COMMIT, USER_NAME_REGIST_GET_VERIFY, USER_NAME_REGIST_COMMIT,
	UNIRECHARGE_IDENTY;

	public int actionCode() {
		return ordinal() + 1;
	}

	/** null for an ordinal no action has. */
	public static Action getByOrdinal(int ordinal) {
		Action[] all = values();
		return ordinal >= 0 && ordinal < all.length ? all[ordinal] : null;
	}
}
