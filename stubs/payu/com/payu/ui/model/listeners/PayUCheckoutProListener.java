// Billing stand-in for the PayU CheckoutPro SDK (see README): in.payu:payu-checkout-pro is served, but its resources don't link with Debian's aapt and it pays only on PayU's servers.
package com.payu.ui.model.listeners;

import android.webkit.WebView;

import com.payu.base.models.ErrorResponse;

import java.util.HashMap;

public interface PayUCheckoutProListener {
    void onPaymentSuccess(Object response);
    void onPaymentFailure(Object response);
    void onPaymentCancel(boolean isTxnInitiated);
    void onError(ErrorResponse errorResponse);
    void setWebViewProperties(WebView webView, Object bank);
    void generateHash(HashMap<String, String> valueMap, PayUHashGenerationListener hashGenerationListener);
}
