// Replacement for the TrustPay client kit's order item, read from a detail query's reply.
package com.hitrust.trustpay.client.b2c;

import com.hitrust.trustpay.client.XMLDocument;

public class OrderItem {
	private final XMLDocument doc;

	OrderItem(XMLDocument doc) {
		this.doc = doc;
	}

	public String getProductID() { return doc.getValue("ProductID"); }
	public String getProductName() { return doc.getValue("ProductName"); }
	public double getUnitPrice() { return Double.parseDouble(doc.getValue("UnitPrice")); }
	public int getQty() { return Integer.parseInt(doc.getValue("Qty")); }
}
