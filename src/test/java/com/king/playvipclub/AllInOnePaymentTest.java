/*
 * Runs AllInOnePayment and EasewebView against StandIn, which is started before each test. A low
 * amount gets the minimum snackbar, a valid one creates an order whose page is loaded, and the
 * wallet of user 7 is credited only after StandIn marks the order paid.
 */
package com.king.playvipclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AllInOnePaymentTest {
    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    /** The gateway sends the user back to the backend's return address. */
    static void gatewayReturns(EasewebView page) {
        // Calls the page's WebViewClient directly, so no real page has to load; the order_id query
        // checks that a prefix match is enough.
        WebView webView = page.findViewById(R.id.paymentview);
        shadowOf(webView).getWebViewClient().onPageStarted(webView, EasewebView.RETURN_URL + "?order_id=" + page.orderId, null);
    }

    @Test
    public void ordersTheAmountAndCreditsOnlyAPaidOrder() throws Exception {
        AllInOnePayment screen = Robolectric.buildActivity(AllInOnePayment.class).setup().get();
        UpiDirectAddmoneysTest.submit(screen, "50");
        StandIn.until(() -> StandIn.snackbar(screen) != null);
        assertEquals("Minimum amount : Rs 100", StandIn.snackbar(screen));
        UpiDirectAddmoneysTest.submit(screen, "99999999999");

        UpiDirectAddmoneysTest.submit(screen, "250");
        Intent toPage = UpiDirectAddmoneysTest.started(screen);
        assertEquals("250", toPage.getStringExtra("amount"));
        // The order StandIn recorded under the rendom extra must carry the amount that was typed.
        assertEquals("250", StandIn.order(toPage.getStringExtra("rendom")).getString("amount"));

        // The first page returns before any payment, so the status is not COMPLETED, the backend's
        // message shows and nothing is credited.
        EasewebView unpaid = Robolectric.buildActivity(EasewebView.class, toPage).setup().get();
        assertEquals(toPage.getStringExtra("payment_url"), shadowOf((WebView) unpaid.findViewById(R.id.paymentview)).getLastLoadedUrl());
        gatewayReturns(unpaid);
        StandIn.until(unpaid::isFinishing);
        assertEquals("Payment pending", ShadowToast.getTextOfLatestToast());
        assertEquals(0, StandIn.balance("7"));

        // After the order is marked paid, a fresh page returns again; returned belongs to each
        // instance, so this page checks the status once more.
        StandIn.pay(toPage.getStringExtra("rendom"), null);
        EasewebView paid = Robolectric.buildActivity(EasewebView.class, toPage).setup().get();
        gatewayReturns(paid);
        StandIn.until(paid::isFinishing);
        assertEquals(250, StandIn.balance("7"));
        // Crediting opens no further screen.
        assertNull(shadowOf(paid).getNextStartedActivity());
    }
}
