// Stand-in for the Cashfree PG Android SDK, which no registry here serves (see README).
package com.cashfree.pg.core.api;

public class CFSession {
    public enum Environment { SANDBOX, PRODUCTION }

    private Environment environment;
    private String paymentSessionID, orderId;

    public String getOrderId() { return orderId; }

    public static class CFSessionBuilder {
        private final CFSession session = new CFSession();

        public CFSessionBuilder setEnvironment(Environment environment) { session.environment = environment; return this; }
        public CFSessionBuilder setPaymentSessionID(String id) { session.paymentSessionID = id; return this; }
        public CFSessionBuilder setOrderId(String orderId) { session.orderId = orderId; return this; }
        public CFSession build() { return session; }
    }
}
