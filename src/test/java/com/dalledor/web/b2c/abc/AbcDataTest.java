/*
 * Tests the abcData components for ordering, payment notification, order query, refund, settlement
 * and trade download. Each test runs against a local HTTP gateway that keeps its orders in memory
 * and is started fresh for that test. Each test writes inputs into the static Etf context, calls a
 * component, and then checks the return code and the values the component left in Etf. The helpers
 * build on each other: order() places an order, paid() then opens the bank URL as the buyer would,
 * and refund() works only on an order that is already paid.
 */
package com.dalledor.web.b2c.abc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import gateway.TrustPayGateway;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import tangdi.engine.context.Etf;

class AbcDataTest {
	private HttpServer gateway;
	private String url;

	@BeforeEach
	void startGateway() throws Exception {
		// Port 0 lets the system choose a free port, so the URL is built from the port the server
		// actually bound.
		gateway = TrustPayGateway.start(0);
		url = "http://localhost:" + gateway.getAddress().getPort() + "/";
		// The request classes read trustpay.url on every post, so every component call in this
		// test reaches this test's gateway.
		System.setProperty("trustpay.url", url);
		// Etf is a static map that lives across tests, so values such as bankUrl would leak from
		// one test into the next without this clear.
		Etf.all().clear();
	}

	@AfterEach
	void stopGateway() {
		// Stopping the server drops its orders and trades, so each test starts with an empty
		// gateway.
		gateway.stop(0);
	}

	private static int order(String no, String amount) throws Exception {
		Etf.setChildValue("OrderNo", no);
		Etf.setChildValue("ExpiredDate", "30");
		Etf.setChildValue("OrderDesc", "100% cotton");
		Etf.setChildValue("OrderAmount", amount);
		Etf.setChildValue("PaymentType", "1");
		return abcData.orderPay();
	}

	// 下单并以买方身份打开bankUrl，返回通知msg
	private static String paid(String no, String amount) throws Exception {
		assertEquals(0, order(no, amount));
		// The gateway serves bankUrl under /pay, and a GET there marks the order PAID and returns
		// the Base64 notification; opening the same URL again gets status 400.
		HttpRequest open = HttpRequest.newBuilder(URI.create(Etf.getChildValue("bankUrl"))).build();
		return HttpClient.newHttpClient().send(open, HttpResponse.BodyHandlers.ofString()).body();
	}

	/**
	 * NewOrderNo must not repeat among the refunds one gateway has seen, or the gateway answers
	 * 1302.
	 */
	private static int refund(String no, String newNo, String amount) {
		Etf.setChildValue("OrderNo", no);
		Etf.setChildValue("NewOrderNo", newNo);
		Etf.setChildValue("TrxAmount", amount);
		return abcData.AbcRefgoods();
	}

	private static String today() {
		// The slashed form matches the gateway's strict yyyy/MM/dd check on SettleDate; any other
		// form fails with 1401.
		return LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
	}

	@Test
	void orderPayGivesBankUrlOrFails() throws Exception {
		assertEquals(0, order("ON1", "12.50"));
		// The gateway builds PaymentURL from the request's Host header, so the host and port match
		// url.
		assertEquals(url + "pay?OrderNo=ON1", Etf.getChildValue("bankUrl"));
		assertEquals(0, order("ON2", "3"));
		assertEquals(url + "pay?OrderNo=ON2", Etf.getChildValue("bankUrl"));
		Etf.all().clear();
		// An empty OrderNo is refused by the gateway with 1101, and the next assert checks that no
		// bankUrl was written.
		assertEquals(1, order("", "5"));
		assertNull(Etf.getChildValue("bankUrl"));
		// Only ExpiredDate is broken here; the NumberFormatException propagates out of orderPay
		// instead of being turned into a return code.
		Etf.setChildValue("ExpiredDate", "soon");
		assertThrows(NumberFormatException.class, abcData::orderPay);
	}

	@Test
	void payReturnReadsTheNotification() throws Exception {
		String msg = paid("ON3", "12.50");
		// Clearing Etf first proves that payReturn takes OrderNo and Amount from the notification
		// alone.
		Etf.all().clear();
		assertEquals(0, abcData.payReturn(msg));
		assertEquals("ON3", Etf.getChildValue("OrderNo"));
		// The order sent 12.50 as a double, so the gateway stored and echoed it as 12.5.
		assertEquals("12.5", Etf.getChildValue("Amount"));
		assertNotNull(Etf.getChildValue("iRspRef"));
		assertTrue(Etf.getChildValue("tMerchantPage").endsWith("ResultSuccess.jsp"));
		// This text is not Base64, so the result fails with code 9998 and payReturn gives -1.
		assertEquals(-1, abcData.payReturn("not a notification"));
		assertTrue(Etf.getChildValue("tMerchantPage").endsWith("ResultFail.jsp"));
	}

	@Test
	void payRutQueriesAnOrder() throws Exception {
		paid("ON4", "12.50");
		assertEquals(0, refund("ON4", "RF0", "2"));
		assertEquals(0, abcData.payRut("ON4", "1"));
		assertEquals("12.5", Etf.getChildValue("OrderAmount"));
		assertEquals("12.5", Etf.getChildValue("PayAmount"));
		// The refund of 2 goes out as the double 2.0, and the gateway adds it to 0, which gives
		// 2.0.
		assertEquals("2.0", Etf.getChildValue("RefundAmount"));
		// A partial refund leaves the status at PAID, because only payment changes it.
		assertEquals("PAID", Etf.getChildValue("OrderStatus"));
		// ON404 was never ordered, so the gateway answers 1201.
		assertEquals(1, abcData.payRut("ON404", "0"));
		assertNotNull(Etf.getChildValue("ReturnCode"));
		assertNotNull(Etf.getChildValue("ErrorMessage"));
	}

	@Test
	void refundTakesNoMoreThanIsLeft() throws Exception {
		paid("ON5", "10");
		assertEquals(0, refund("ON5", "RF1", "4"));
		assertNotNull(Etf.getChildValue("TrnxNo"));
		// The order paid 10 and 4 is already refunded, which leaves 6, and 6.01 is above that, so
		// the answer is 1303; RF2 is unused, so only the amount causes the failure.
		assertEquals(1, refund("ON5", "RF2", "6.01"));
		assertNotNull(Etf.getChildValue("ReturnCode"));
	}

	@Test
	void ccountCopiesTodaysPayments() throws Exception {
		paid("ON6", "12.50");
		paid("ON7", "2");
		assertEquals(0, refund("ON6", "RF3", "1"));
		Etf.setChildValue("SettleDate", today());
		assertEquals(0, abcData.traccount());
		assertEquals("2", Etf.getChildValue("NumOfPayments"));
		// Only the two payments count: 12.5 + 2 = 14.5, while the refund of 1 goes into the refund
		// totals.
		assertEquals("14.5", Etf.getChildValue("SumOfPayAmount"));
		assertEquals("ON7", Etf.getChildValue("BNKORDNO1"));
		// ON7's amount 2 was sent as a double, so the gateway stored it as 2.0.
		assertEquals("2.0", Etf.getChildValue("TxnAmt1"));
		assertNotNull(Etf.getChildValue("VoucherNo1"));
		// The gateway stamps HostDate as yyyy/MM/dd, and ActDate is expected without the slashes.
		assertEquals(today().replace("/", ""), Etf.getChildValue("ActDate1"));
		assertTrue(Etf.getChildValue("ActTime1").matches("\\d{6}"));
		assertNull(Etf.getChildValue("BNKORDNO2"));
	}

	@Test
	void downloadListsTodaysTrades() throws Exception {
		paid("ON8", "12.50");
		assertEquals(0, abcData.ABCB2CDownloadTrn(today()));
		// The list is stored as an object, so it is read through all(); getChildValue would give
		// only its toString.
		List<?> list = (List<?>) Etf.all().get("ABCB2CORDLIST");
		Map<?, ?> trade = (Map<?, ?>) list.get(0);
		assertEquals(1, list.size());
		assertEquals("ON8", trade.get("BNKORDNO"));
		assertEquals(today().replace("/", ""), trade.get("ActDate"));
		assertTrue(trade.get("ActTime").toString().matches("\\d{6}"));
		// No trade in this gateway carries this date, so the -1 and Code 99999 are abcData's
		// result for a day with no trades.
		assertEquals(-1, abcData.ABCB2CDownloadTrn("2014/08/05"));
		assertEquals("99999", Etf.getChildValue("Code"));
	}
}
