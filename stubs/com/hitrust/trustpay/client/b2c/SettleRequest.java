// Replacement for the TrustPay client kit's settlement request for one day.
package com.hitrust.trustpay.client.b2c;

import com.hitrust.trustpay.client.TrxRequest;
import com.hitrust.trustpay.client.XMLDocument;

public class SettleRequest extends TrxRequest {
	private String settleDate, settleType;

	public void setSettleDate(String v) { settleDate = v; }
	public void setSettleType(String v) { settleType = v; }

	protected String requestXml() {
		return XMLDocument.tag("TrxType", "Settle") + XMLDocument.tag("SettleDate", settleDate) + XMLDocument.tag("SettleType", settleType);
	}
}
