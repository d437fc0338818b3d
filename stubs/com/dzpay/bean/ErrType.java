// Stands in for the maker's pay SDK (com.dzpay): why an action did not succeed (MsgResult.errType).
package com.dzpay.bean;

public class ErrType {

	private String errCode;

	/** code: an action code or a failure code; kind: 1 refused by the SDK, 2 ended by the app. */
	public void setErrCode(int code, int kind) {
		errCode = code + "_" + kind;
	}

	/** null until set. */
	public String getErrCode() {
		return errCode;
	}

	@Override
	public String toString() {
		return "错误码:" + errCode;
	}
}
