// Stand-in for the Cashfree PG Android SDK, which no registry here serves (see README).
package com.cashfree.pg.ui.api.upi.intent;

public class CFUPIIntentCheckout {
    public static class CFUPIIntentBuilder {
        public CFUPIIntentCheckout build() { return new CFUPIIntentCheckout(); }
    }
}
