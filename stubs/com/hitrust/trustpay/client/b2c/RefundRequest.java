// Replacement for the TrustPay client kit's refund request.
package com.hitrust.trustpay.client.b2c;

import com.hitrust.trustpay.client.TrxRequest;
import com.hitrust.trustpay.client.XMLDocument;

public class RefundRequest extends TrxRequest {
	private String orderNo, newOrderNo;
	private double trxAmount;

	public void setOrderNo(String v) { orderNo = v; }
	public void setNewOrderNo(String v) { newOrderNo = v; }
	public void setTrxAmount(double v) { trxAmount = v; }

	protected String requestXml() {
		return XMLDocument.tag("TrxType", "Refund") + XMLDocument.tag("OrderNo", orderNo)
				+ XMLDocument.tag("NewOrderNo", newOrderNo) + XMLDocument.tag("TrxAmount", trxAmount);
	}
}
