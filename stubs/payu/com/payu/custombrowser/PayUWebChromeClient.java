// Stand-in for the PayU CheckoutPro SDK, which no registry here serves (see README).
package com.payu.custombrowser;

import android.webkit.WebChromeClient;

public class PayUWebChromeClient extends WebChromeClient {
    public PayUWebChromeClient(Bank bank) { }
}
