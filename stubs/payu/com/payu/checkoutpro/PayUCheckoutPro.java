// Billing stand-in for the PayU CheckoutPro SDK (see README): in.payu:payu-checkout-pro is served, but its resources don't link with Debian's aapt and it pays only on PayU's servers.
// No payment is made here: a checkout ends unpaid unless a test's own call to setNextPaymentPaid
// marked the next one paid.
package com.payu.checkoutpro;

import android.app.Activity;
import android.webkit.WebView;

import com.payu.base.models.ErrorResponse;
import com.payu.base.models.PayUPaymentParams;
import com.payu.custombrowser.Bank;
import com.payu.ui.model.listeners.PayUCheckoutProListener;

import java.util.HashMap;

public class PayUCheckoutPro {
    static final String HASH_NAME = "payment_hash";
    private static boolean nextPaymentPaid;

    /** For tests only: the next checkout ends paid. */
    public static void setNextPaymentPaid(boolean paid) { nextPaymentPaid = paid; }

    /**
     * Runs every listener callback synchronously, before open returns, and never calls
     * onPaymentCancel, unlike the PayU SDK, which opens its checkout screen and reports the
     * outcome or a user cancel later.
     */
    public static void open(Activity activity, PayUPaymentParams params, PayUCheckoutProListener listener) {
        HashMap<String, String> request = new HashMap<>();
        request.put("hashName", HASH_NAME);
        request.put("hashString", params.getKey() + "|" + params.getTransactionId() + "|" + params.getAmount() + "|"
                + params.getProductInfo() + "|" + params.getFirstName() + "|" + params.getEmail()
                + "|udf1|udf2|udf3|udf4|udf5|udf6|udf7|udf8|udf9|udf10|");
        HashMap<String, String> hashes = new HashMap<>();
        listener.generateHash(request, hashes::putAll);
        String hash = hashes.get(HASH_NAME);
        if (hash == null || hash.isEmpty()) {
            listener.onError(new ErrorResponse("Payment hash missing"));
            return;
        }
        listener.setWebViewProperties(new WebView(activity), new Bank());
        boolean paid = nextPaymentPaid;
        nextPaymentPaid = false;
        String status = paid ? "success" : "failure";
        HashMap<String, Object> result = new HashMap<>();
        result.put("payuResponse", "{\"txnid\":\"" + params.getTransactionId() + "\",\"amount\":\"" + params.getAmount()
                + "\",\"status\":\"" + status + "\",\"hash\":\"" + hash + "\"}");
        result.put("merchantResponse", status);
        if (paid) listener.onPaymentSuccess(result);
        else listener.onPaymentFailure(result);
    }
}
