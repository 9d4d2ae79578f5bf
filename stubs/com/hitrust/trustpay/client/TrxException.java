// Replacement for the TrustPay client kit's exception: abcData only declares it.
package com.hitrust.trustpay.client;

public class TrxException extends Exception {
}
