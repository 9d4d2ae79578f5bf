// Replacement for the TrustPay client kit's request: posts its XML to the gateway named by the
// system property trustpay.url; an unreachable gateway gives a failed response.
package com.hitrust.trustpay.client;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

public abstract class TrxRequest {
	public static String url() {
		return System.getProperty("trustpay.url", "http://localhost:18088/");
	}

	public TrxResponse postRequest() {
		String xml = "<TrxRequest>" + requestXml() + "</TrxRequest>";
		try {
			HttpRequest request = HttpRequest.newBuilder(URI.create(url()))
					.POST(HttpRequest.BodyPublishers.ofString(xml, StandardCharsets.UTF_8)).build();
			HttpClient client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();
			return new TrxResponse(client.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8)).body());
		} catch (IOException | InterruptedException | IllegalArgumentException e) {
			return new TrxResponse("9999", "gateway not reached: " + e);
		}
	}

	protected abstract String requestXml();
}
