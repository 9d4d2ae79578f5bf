// Replacement for the TrustPay client kit's response: the gateway's XML reply, successful on return code 0000.
package com.hitrust.trustpay.client;

public class TrxResponse extends XMLDocument {
	public TrxResponse(String xml) {
		super(xml);
	}

	public TrxResponse(String returnCode, String errorMessage) {
		this(tag("ReturnCode", returnCode) + tag("ErrorMessage", errorMessage));
	}

	public boolean isSuccess() {
		return "0000".equals(getReturnCode());
	}

	public String getReturnCode() {
		return getValue("ReturnCode");
	}

	public String getErrorMessage() {
		return getValue("ErrorMessage");
	}
}
