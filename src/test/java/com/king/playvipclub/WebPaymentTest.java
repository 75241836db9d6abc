/*
 * Tests WebPaymentActivity, the page that UpiDirectAddmoneys orders open, for how its web view
 * hands off to UPI apps and how answers become wallet credits. pageFromCard runs the menu and
 * amount screen for a card and builds the page from the intent they start. upiAnswer makes the
 * page's WebViewClient meet a upi link and feeds the chooser result back as a UPI app would.
 * intentLinkOpens is shared with AmountScreensTest for WebPaymentActivity2, so both pages must
 * turn intent: links into the same chooser intent.
 */
package com.king.playvipclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebPaymentTest {
    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    /** The payment page that a menu card's order of amount opens. */
    private static WebPaymentActivity pageFromCard(int card, String amount) throws Exception {
        AddMoneyActivity menu = Robolectric.buildActivity(AddMoneyActivity.class).setup().get();
        menu.findViewById(card).performClick();
        UpiDirectAddmoneys screen = Robolectric.buildActivity(UpiDirectAddmoneys.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        UpiDirectAddmoneysTest.submit(screen, amount);
        return Robolectric.buildActivity(WebPaymentActivity.class, UpiDirectAddmoneysTest.started(screen)).setup().get();
    }

    /** The page opens a UPI link and the UPI app answers. */
    private static void upiAnswer(WebPaymentActivity page, String response) {
        WebView webView = page.findViewById(R.id.paymentview);
        // The link's amount is fixed at 200 whatever the order's amount; the credit follows the
        // order, not this link.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "upi://pay?pa=shop@upi&am=200");
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The result is fed back to the chooser's own intent, so the page matches it to its
        // pending request.
        shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("response", response));
    }

    @Test
    public void aSuccessfulUpiAnswerCreditsTheOrderOnce() throws Exception {
        WebPaymentActivity page = pageFromCard(R.id.getway, "200");
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.paymentview));
        // The page starts by loading the backend's checkout page.
        assertTrue(web.getLastLoadedUrl().startsWith("https://backend.example/api/checkout.php"));
        assertEquals("upi://pay?pa=shop@upi&am=200", intentLinkOpens(page).getDataString());

        upiAnswer(page, "Status=FAILURE&txnRef=T1");
        StandIn.settle();
        // A FAILURE answer shows a toast and credits nothing.
        assertEquals("Transaction failed or canceled", ShadowToast.getTextOfLatestToast());
        assertEquals(0, StandIn.balance("7"));

        upiAnswer(page, "Status=SUCCESS&txnRef=T2");
        StandIn.until(page::isFinishing);
        assertEquals(200, StandIn.balance("7"));
        assertEquals("success", shadowOf(page).getResultIntent().getStringExtra("sts"));

        // Replaying the answer with the same txnRef T2 after the credit must leave the balance at
        // 200, so one transaction is credited once.
        upiAnswer(page, "Status=SUCCESS&txnRef=T2");
        StandIn.settle();
        assertEquals(200, StandIn.balance("7"));
    }

    /** The page opens an intent: link to a UPI app; answers the app that the chooser is offered. */
    static Intent intentLinkOpens(Activity page) {
        WebView webView = page.findViewById(R.id.paymentview);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "intent://pay?pa=shop@upi&am=200#Intent;scheme=upi;package=com.phonepe.app;end");
        Intent app = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.phonepe.app", app.getPackage());
        return app;
    }

    @Test
    public void anErrorStatusOfTheWalletClosesThePage() throws Exception {
        WebPaymentActivity page = pageFromCard(R.id.getway, "200");
        // The setting is changed after the page has loaded, so only the crediting request fails.
        StandIn.setting("fail", "/api/register.php");
        upiAnswer(page, "Status=SUCCESS&txnRef=T3");
        StandIn.until(page::isFinishing);
        // Even on failure, the page closes and takes its loader dialog down with it.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, StandIn.balance("7"));
    }

    @Test
    public void theGatewaysStatusCreditsOnlyAPaidOrder() throws Exception {
        WebPaymentActivity unpaid = pageFromCard(R.id.qr1, "300");
        WebPaymentActivity.WebAppInterface bridge = (WebPaymentActivity.WebAppInterface)
                shadowOf((WebView) unpaid.findViewById(R.id.paymentview)).getJavascriptInterface("Android");
        // The bridge is called directly, as the page's script would; the order was never marked
        // paid, so the status check must end in "Payment pending".
        bridge.showPaymentStatusH12();
        StandIn.until(unpaid::isFinishing);
        assertEquals("Payment pending", ShadowToast.getTextOfLatestToast());
        assertEquals(0, StandIn.balance("7"));

        WebPaymentActivity paid = pageFromCard(R.id.qr1, "300");
        // orderId is read straight from the page, the same id the backend recorded for this order.
        StandIn.pay(paid.orderId, null);
        ((WebPaymentActivity.WebAppInterface) shadowOf((WebView) paid.findViewById(R.id.paymentview))
                .getJavascriptInterface("Android")).showPaymentStatusH12();
        StandIn.until(paid::isFinishing);
        // AmountScreensTest.balance fits in the lambda because it throws no checked exception.
        StandIn.until(() -> AmountScreensTest.balance() == 300);

        // showPaymentStatus writes its argument to the page's status text even on the already
        // finished page from the first half.
        bridge.showPaymentStatus("success");
        assertEquals("Payment Status: Success", ((android.widget.TextView) unpaid.findViewById(R.id.payment_status)).getText().toString());
    }

}
