// Billing stand-in for the PayU CheckoutPro SDK (see README): in.payu:payu-checkout-pro is served, but its resources don't link with Debian's aapt and it pays only on PayU's servers.
package com.payu.base.models;

public class ErrorResponse {
    private final String errorMessage;

    public ErrorResponse(String errorMessage) { this.errorMessage = errorMessage; }

    public String getErrorMessage() { return errorMessage; }
}
