// Stand-in for the Cashfree PG Android SDK, which no registry here serves (see README).
package com.cashfree.pg.ui.api.upi.intent;

import com.cashfree.pg.core.api.CFSession;

public class CFUPIIntentCheckoutPayment {
    private CFSession session;
    private CFUPIIntentCheckout checkout;

    public CFSession getSession() { return session; }

    public static class CFUPIIntentPaymentBuilder {
        private final CFUPIIntentCheckoutPayment payment = new CFUPIIntentCheckoutPayment();

        public CFUPIIntentPaymentBuilder setSession(CFSession session) { payment.session = session; return this; }
        public CFUPIIntentPaymentBuilder setCfUPIIntentCheckout(CFUPIIntentCheckout checkout) { payment.checkout = checkout; return this; }
        public CFUPIIntentCheckoutPayment build() { return payment; }
    }
}
