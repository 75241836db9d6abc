// Stand-in for the PayU CheckoutPro SDK, which no registry here serves (see README).
package com.payu.ui.model.listeners;

import java.util.HashMap;

public interface PayUHashGenerationListener {
    void onHashGenerated(HashMap<String, String> map);
}
