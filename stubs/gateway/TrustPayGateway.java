// Stand-in for the bank's TrustPay gateway: keeps orders in memory and answers the replacement client's
// XML requests on the port of trustpay.url; opening a PaymentURL is the buyer paying.
package gateway;

import static com.hitrust.trustpay.client.XMLDocument.tag;

import com.hitrust.trustpay.client.TrxRequest;
import com.hitrust.trustpay.client.XMLDocument;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TrustPayGateway {
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("uuuu/MM/dd").withResolverStyle(ResolverStyle.STRICT);
	private static final String[] ORDER_TAGS = { "OrderNo", "ExpiredDate", "OrderDesc", "OrderDate", "OrderTime", "OrderAmount", "OrderURL", "BuyIP", "OrderItems" };
	private static final String[] PAYMENT_TAGS = { "ProductType", "PaymentType", "NotifyType", "ResultNotifyURL", "MerchantRemarks", "PaymentLinkType", "Flag" };
	private static final String[] QUERY_TAGS = { "OrderNo", "OrderAmount", "OrderDesc", "OrderDate", "OrderTime", "OrderURL", "PayAmount", "RefundAmount", "OrderStatus" };
	private static final String[] NOTIFY_TAGS = { "OrderNo", "BatchNo", "VoucherNo", "HostDate", "HostTime", "MerchantRemarks", "NotifyType", "iRspRef" };
	private final Map<String, Map<String, String>> orders = new HashMap<String, Map<String, String>>();
	private final Set<String> refundNos = new HashSet<String>();
	private final List<String[]> trades = new ArrayList<String[]>();
	private int seq;

	public static void main(String[] args) throws IOException {
		start(URI.create(TrxRequest.url()).getPort());
		System.out.println("stand-in TrustPay gateway at " + TrxRequest.url());
	}

	public static HttpServer start(int port) throws IOException {
		TrustPayGateway gateway = new TrustPayGateway();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", ex -> reply(ex, 200, gateway.trx(new XMLDocument(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)),
				ex.getRequestHeaders().getFirst("Host"))));
		server.createContext("/pay", ex -> {
			String msg = gateway.pay(URLDecoder.decode(String.valueOf(ex.getRequestURI().getRawQuery()).replaceFirst("^OrderNo=", ""), StandardCharsets.UTF_8));
			reply(ex, msg == null ? 400 : 200, msg == null ? "unknown or already paid order" : msg);
		});
		server.start();
		return server;
	}

	private static void reply(HttpExchange ex, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(status, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	private synchronized String trx(XMLDocument req, String host) {
		switch (String.valueOf(req.getValue("TrxType"))) {
		case "Payment": return payment(req, host);
		case "Query": return query(req);
		case "Refund": return refund(req);
		case "Settle": return settle(req);
		default: return fail("1000", "unknown TrxType");
		}
	}

	private String payment(XMLDocument req, String host) {
		XMLDocument order = new XMLDocument(req.getValue("Order"));
		String no = order.getValue("OrderNo");
		if (no == null || no.isEmpty())
			return fail("1101", "OrderNo is empty");
		if (amount(order.getValue("OrderAmount")).signum() <= 0)
			return fail("1102", "OrderAmount must be above 0");
		if (orders.containsKey(no))
			return fail("1103", "OrderNo already exists");
		Map<String, String> o = new LinkedHashMap<String, String>();
		for (String t : ORDER_TAGS)
			o.put(t, order.getValue(t));
		for (String t : PAYMENT_TAGS)
			o.put(t, req.getValue(t));
		o.put("PayAmount", "0");
		o.put("RefundAmount", "0");
		o.put("OrderStatus", "UNPAID");
		orders.put(no, o);
		return ok(tag("PaymentURL", "http://" + host + "/pay?OrderNo=" + URLEncoder.encode(no, StandardCharsets.UTF_8)));
	}

	// 买方打开PaymentURL即为支付，返回发给ResultNotifyURL的通知msg
	private synchronized String pay(String no) {
		Map<String, String> o = orders.get(no);
		if (o == null || !"UNPAID".equals(o.get("OrderStatus")))
			return null;
		stamp(o, "P", no, o.get("OrderAmount"));
		o.put("OrderStatus", "PAID");
		o.put("PayAmount", o.get("OrderAmount"));
		StringBuilder xml = new StringBuilder(tag("ReturnCode", "0000") + tag("Amount", o.get("OrderAmount")) + tag("PayType", o.get("PaymentType")));
		for (String t : NOTIFY_TAGS)
			xml.append(tag(t, o.get(t)));
		return Base64.getEncoder().encodeToString(("<MSG>" + xml + "</MSG>").getBytes(StandardCharsets.UTF_8));
	}

	private String query(XMLDocument req) {
		Map<String, String> o = orders.get(req.getValue("OrderNo"));
		if (o == null)
			return fail("1201", "unknown OrderNo");
		StringBuilder xml = new StringBuilder();
		for (String t : QUERY_TAGS)
			xml.append(tag(t, o.get(t)));
		if ("true".equals(req.getValue("DetailQuery")) && o.get("OrderItems") != null)
			xml.append("<OrderItems>").append(o.get("OrderItems")).append("</OrderItems>");
		return ok("<Order>" + xml + "</Order>");
	}

	private String refund(XMLDocument req) {
		Map<String, String> o = orders.get(req.getValue("OrderNo"));
		String newNo = req.getValue("NewOrderNo");
		BigDecimal trxAmount = amount(req.getValue("TrxAmount"));
		if (o == null || !"PAID".equals(o.get("OrderStatus")))
			return fail("1301", "unknown or unpaid order");
		if (newNo == null || newNo.isEmpty() || refundNos.contains(newNo))
			return fail("1302", "NewOrderNo is empty or already used");
		BigDecimal refunded = amount(o.get("RefundAmount"));
		if (trxAmount.signum() <= 0 || trxAmount.compareTo(amount(o.get("PayAmount")).subtract(refunded)) > 0)
			return fail("1303", "TrxAmount must be above 0 and within what is left to refund");
		refundNos.add(newNo);
		o.put("RefundAmount", refunded.add(trxAmount).toPlainString());
		Map<String, String> r = new LinkedHashMap<String, String>();
		r.put("TrxType", "Refund");
		r.put("OrderNo", o.get("OrderNo"));
		r.put("NewOrderNo", newNo);
		r.put("TrxAmount", trxAmount.toPlainString());
		stamp(r, "R", newNo, r.get("TrxAmount"));
		StringBuilder xml = new StringBuilder();
		r.forEach((t, v) -> xml.append(tag(t, v)));
		return ok(xml.toString());
	}

	private String settle(XMLDocument req) {
		String date = req.getValue("SettleDate");
		try {
			LocalDate.parse(String.valueOf(date), DAY);
		} catch (DateTimeParseException e) {
			return fail("1401", "SettleDate must be yyyy/MM/dd");
		}
		if (!"TRX".equals(req.getValue("SettleType")))
			return fail("1402", "SettleType must be TRX");
		int[] count = new int[2];
		BigDecimal[] sum = { BigDecimal.ZERO, BigDecimal.ZERO };
		StringBuilder records = new StringBuilder();
		for (String[] t : trades) {
			if (!t[4].startsWith(date + " "))
				continue;
			int k = "P".equals(t[0]) ? 0 : 1;
			count[k]++;
			sum[k] = sum[k].add(new BigDecimal(t[2]));
			records.append(tag("Record", String.join(",", t)));
		}
		return ok(tag("SettleDate", date) + tag("SettleType", "TRX") + tag("NumOfPayments", count[0]) + tag("SumOfPayAmount", sum[0].toPlainString())
				+ tag("NumOfRefunds", count[1]) + tag("SumOfRefundAmount", sum[1].toPlainString()) + records);
	}

	// 记下批次号、凭证号、主机日期时间与参考号，并记入对账明细
	private void stamp(Map<String, String> m, String type, String no, String amount) {
		LocalDateTime now = LocalDateTime.now();
		seq++;
		m.put("BatchNo", String.format("%06d", seq));
		m.put("VoucherNo", String.format("%08d", seq));
		m.put("HostDate", now.format(DAY));
		m.put("HostTime", now.format(DateTimeFormatter.ofPattern("HH:mm:ss")));
		m.put("iRspRef", String.format("%012d", seq));
		trades.add(new String[] { type, no, amount, m.get("VoucherNo"), m.get("HostDate") + " " + m.get("HostTime") });
	}

	private static BigDecimal amount(String text) {
		try {
			return new BigDecimal(text);
		} catch (RuntimeException e) {
			return BigDecimal.ZERO;
		}
	}

	private static String ok(String body) {
		return "<MSG>" + tag("ReturnCode", "0000") + body + "</MSG>";
	}

	private static String fail(String code, String message) {
		return "<MSG>" + tag("ReturnCode", code) + tag("ErrorMessage", message) + "</MSG>";
	}
}
