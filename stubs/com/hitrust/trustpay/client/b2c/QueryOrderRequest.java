// Replacement for the TrustPay client kit's order query.
package com.hitrust.trustpay.client.b2c;

import com.hitrust.trustpay.client.TrxRequest;
import com.hitrust.trustpay.client.XMLDocument;

public class QueryOrderRequest extends TrxRequest {
	private String orderNo;
	private boolean detail;

	public void setOrderNo(String v) { orderNo = v; }
	public void enableDetailQuery(boolean v) { detail = v; }

	protected String requestXml() {
		return XMLDocument.tag("TrxType", "Query") + XMLDocument.tag("OrderNo", orderNo) + XMLDocument.tag("DetailQuery", detail);
	}
}
