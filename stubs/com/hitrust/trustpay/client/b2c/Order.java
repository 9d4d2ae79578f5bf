// Replacement for the TrustPay client kit's order: written into a payment request, read back from a query.
package com.hitrust.trustpay.client.b2c;

import com.hitrust.trustpay.client.XMLDocument;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class Order {
	private static final String[] TAGS = { "OrderNo", "ExpiredDate", "OrderDesc", "OrderDate", "OrderTime",
			"OrderAmount", "OrderURL", "BuyIP", "PayAmount", "RefundAmount", "OrderStatus" };
	private final Map<String, Object> fields = new LinkedHashMap<String, Object>();
	private final ArrayList<OrderItem> items = new ArrayList<OrderItem>();

	public Order() {
	}

	public Order(XMLDocument doc) {
		for (String tag : TAGS)
			fields.put(tag, doc.getValue(tag));
		for (String item : doc.getValues("OrderItem"))
			items.add(new OrderItem(new XMLDocument(item)));
	}

	public void setOrderNo(String v) { fields.put("OrderNo", v); }
	public void setExpiredDate(int v) { fields.put("ExpiredDate", v); }
	public void setOrderDesc(String v) { fields.put("OrderDesc", v); }
	public void setOrderDate(String v) { fields.put("OrderDate", v); }
	public void setOrderTime(String v) { fields.put("OrderTime", v); }
	public void setOrderAmount(double v) { fields.put("OrderAmount", v); }
	public void setOrderURL(String v) { fields.put("OrderURL", v); }
	public void setBuyIP(String v) { fields.put("BuyIP", v); }

	public String getOrderNo() { return text("OrderNo"); }
	public String getOrderDesc() { return text("OrderDesc"); }
	public String getOrderDate() { return text("OrderDate"); }
	public String getOrderTime() { return text("OrderTime"); }
	public String getOrderURL() { return text("OrderURL"); }
	public String getOrderStatus() { return text("OrderStatus"); }
	public double getOrderAmount() { return amount("OrderAmount"); }
	public double getPayAmount() { return amount("PayAmount"); }
	public double getRefundAmount() { return amount("RefundAmount"); }
	public ArrayList<OrderItem> getOrderItems() { return items; }

	private String text(String tag) {
		Object v = fields.get(tag);
		return v == null ? null : v.toString();
	}

	private double amount(String tag) {
		String v = text(tag);
		return v == null ? 0 : Double.parseDouble(v);
	}

	String toXml() {
		StringBuilder xml = new StringBuilder();
		fields.forEach((tag, value) -> xml.append(XMLDocument.tag(tag, value)));
		return "<Order>" + xml + "</Order>";
	}
}
