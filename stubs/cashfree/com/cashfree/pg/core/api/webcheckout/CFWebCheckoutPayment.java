// Stand-in for the Cashfree PG Android SDK, which no registry here serves (see README).
package com.cashfree.pg.core.api.webcheckout;

import com.cashfree.pg.core.api.CFSession;

public class CFWebCheckoutPayment {
    private CFSession session;

    public CFSession getSession() { return session; }

    public static class CFWebCheckoutPaymentBuilder {
        private final CFWebCheckoutPayment payment = new CFWebCheckoutPayment();

        public CFWebCheckoutPaymentBuilder setSession(CFSession session) { payment.session = session; return this; }
        public CFWebCheckoutPayment build() { return payment; }
    }
}
