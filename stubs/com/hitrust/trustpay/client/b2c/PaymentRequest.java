// Replacement for the TrustPay client kit's payment request: the order and how it is to be paid.
package com.hitrust.trustpay.client.b2c;

import com.hitrust.trustpay.client.TrxRequest;
import com.hitrust.trustpay.client.TrxResponse;
import com.hitrust.trustpay.client.XMLDocument;

public class PaymentRequest extends TrxRequest {
	private Order order;
	private String productType, paymentType, notifyType, resultNotifyURL, merchantRemarks, paymentLinkType;
	private int flag;

	public void setOrder(Order v) { order = v; }
	public void setProductType(String v) { productType = v; }
	public void setPaymentType(String v) { paymentType = v; }
	public void setNotifyType(String v) { notifyType = v; }
	public void setResultNotifyURL(String v) { resultNotifyURL = v; }
	public void setMerchantRemarks(String v) { merchantRemarks = v; }
	public void setPaymentLinkType(String v) { paymentLinkType = v; }

	public TrxResponse extendPostRequest(int flag) {
		this.flag = flag;
		return postRequest();
	}

	protected String requestXml() {
		return XMLDocument.tag("TrxType", "Payment") + order.toXml() + XMLDocument.tag("ProductType", productType)
				+ XMLDocument.tag("PaymentType", paymentType) + XMLDocument.tag("NotifyType", notifyType)
				+ XMLDocument.tag("ResultNotifyURL", resultNotifyURL) + XMLDocument.tag("MerchantRemarks", merchantRemarks)
				+ XMLDocument.tag("PaymentLinkType", paymentLinkType) + XMLDocument.tag("Flag", flag);
	}
}
