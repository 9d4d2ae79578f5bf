// Replacement for the TrustPay client kit's settlement file, read from the settlement reply.
package com.hitrust.trustpay.client.b2c;

import com.hitrust.trustpay.client.TrxResponse;

public class SettleFile {
	private final TrxResponse response;

	public SettleFile(TrxResponse response) {
		this.response = response;
	}

	public String getSettleDate() { return response.getValue("SettleDate"); }
	public String getSettleType() { return response.getValue("SettleType"); }
	public int getNumOfPayments() { return Integer.parseInt(response.getValue("NumOfPayments")); }
	public double getSumOfPayAmount() { return Double.parseDouble(response.getValue("SumOfPayAmount")); }
	public int getNumOfRefunds() { return Integer.parseInt(response.getValue("NumOfRefunds")); }
	public double getSumOfRefundAmount() { return Double.parseDouble(response.getValue("SumOfRefundAmount")); }

	public String[] getDetailRecords() {
		return response.getValues("Record").stream().map(r -> "<Record>" + r + "</Record>").toArray(String[]::new);
	}
}
