// Billing stand-in for the PayU CheckoutPro SDK (see README): in.payu:payu-checkout-pro is served, but its resources don't link with Debian's aapt and it pays only on PayU's servers.
package com.payu.ui.model.listeners;

import java.util.HashMap;

public interface PayUHashGenerationListener {
    void onHashGenerated(HashMap<String, String> map);
}
