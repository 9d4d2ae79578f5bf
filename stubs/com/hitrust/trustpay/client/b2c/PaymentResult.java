// Replacement for the TrustPay client kit's payment result: the Base64 XML notification that the gateway
// gives the buyer; anything else is a failed result.
package com.hitrust.trustpay.client.b2c;

import com.hitrust.trustpay.client.TrxResponse;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class PaymentResult extends TrxResponse {
	public PaymentResult(String msg) {
		super(decode(msg));
	}

	private static String decode(String msg) {
		try {
			return new String(Base64.getDecoder().decode(msg.trim()), StandardCharsets.UTF_8);
		} catch (RuntimeException e) {
			return tag("ReturnCode", "9998") + tag("ErrorMessage", "not a payment notification");
		}
	}
}
