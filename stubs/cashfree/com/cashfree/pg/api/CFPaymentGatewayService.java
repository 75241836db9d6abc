// Stand-in for the Cashfree PG Android SDK, which no registry here serves (see README).
// No payment is made here: an order stays unpaid unless a test's own call to setOrderPaid marked it.
package com.cashfree.pg.api;

import android.app.Activity;

import com.cashfree.pg.base.exception.CFException;
import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.callback.CFCheckoutResponseCallback;
import com.cashfree.pg.core.api.utils.CFErrorResponse;
import com.cashfree.pg.core.api.webcheckout.CFWebCheckoutPayment;
import com.cashfree.pg.ui.api.upi.intent.CFUPIIntentCheckoutPayment;

import java.util.HashSet;
import java.util.Set;

public class CFPaymentGatewayService {
    private static final CFPaymentGatewayService INSTANCE = new CFPaymentGatewayService();
    private static final Set<String> paidOrders = new HashSet<>();
    private CFCheckoutResponseCallback callback;

    public static CFPaymentGatewayService getInstance() { return INSTANCE; }

    /** For tests only: the order counts as paid. */
    public static void setOrderPaid(String orderId) { paidOrders.add(orderId); }

    public void setCheckoutCallback(CFCheckoutResponseCallback callback) throws CFException {
        this.callback = callback;
    }

    public void doPayment(Activity activity, CFWebCheckoutPayment payment) throws com.cashfree.pg.core.api.exception.CFException {
        answer(payment.getSession());
    }

    public void doPayment(Activity activity, CFUPIIntentCheckoutPayment payment) throws com.cashfree.pg.core.api.exception.CFException {
        answer(payment.getSession());
    }

    private void answer(CFSession session) throws com.cashfree.pg.core.api.exception.CFException {
        if (callback == null) throw new com.cashfree.pg.core.api.exception.CFException("No checkout callback set");
        if (paidOrders.contains(session.getOrderId())) callback.onPaymentVerify(session.getOrderId());
        else callback.onPaymentFailure(new CFErrorResponse("Payment not completed"), session.getOrderId());
    }
}
