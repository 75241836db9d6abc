/*
 * Tests the two menu cards that open an amount screen and then a payment step, driving real
 * activities under Robolectric against the StandIn backend. fromCard builds AddMoneyActivity,
 * clicks a card and builds the screen from the intent that click queued. The first test follows a
 * typed amount through WebPaymentActivity2 and a UPI answer to a wallet credit. The second checks
 * the number screen's amount checks and what it hands to PaymentActivity. Wallet state is read
 * back from the backend, never from the app.
 */
package com.king.playvipclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AmountScreensTest {
    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    /** The amount screen that a menu card opens. */
    static <T extends Activity> T fromCard(int card, Class<T> screen) {
        // A fresh menu is built on every call, so an intent left over from an earlier click cannot
        // be picked up by mistake.
        AddMoneyActivity menu = Robolectric.buildActivity(AddMoneyActivity.class).setup().get();
        menu.findViewById(card).performClick();
        // getNextStartedActivity consumes the intent the click queued, so the screen is built with
        // exactly the extras the menu put on it.
        return Robolectric.buildActivity(screen, shadowOf(menu).getNextStartedActivity()).setup().get();
    }

    @Test
    public void directAddMoneyCreditsASuccessfulUpiAnswer() throws Exception {
        // 150 clears the Rs 100 minimum, because StandIn.start sets Home_Activity.add_validation
        // to 100 before every test.
        UpiAddMoney screen = fromCard(R.id.upi_direct, UpiAddMoney.class);
        UpiDirectAddmoneysTest.submit(screen, "150");
        Intent toPage = UpiDirectAddmoneysTest.started(screen);
        assertEquals(WebPaymentActivity2.class.getName(), toPage.getComponent().getClassName());
        assertEquals("150", toPage.getStringExtra("mt"));
        // The backend records the order under the id the screen passed on, and type "1" marks it
        // as this card's kind of order.
        assertEquals("1", StandIn.order(toPage.getStringExtra("orderId")).getString("type"));

        WebPaymentActivity2 page = Robolectric.buildActivity(WebPaymentActivity2.class, toPage).setup().get();
        // The intent link carries am=200, so the app intent shows 200 and not the typed 150; this
        // only checks how the link is turned into an intent.
        assertEquals("upi://pay?pa=shop@upi&am=200", WebPaymentTest.intentLinkOpens(page).getDataString());
        WebView webView = page.findViewById(R.id.paymentview);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "upi://pay?pa=shop@upi&am=150");
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("response", "Status=SUCCESS&txnRef=T9"));
        // The credit arrives through background answers, so the test waits on the looper until the
        // wallet holds 150.
        StandIn.until(() -> balance() == 150);
        // settle drains any answers still in flight, so the next step starts from a quiet state.
        StandIn.settle();
        StandIn.setting("fail", "/api/register.php");
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "upi://pay?pa=shop@upi&am=150");
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("response", "Status=SUCCESS&txnRef=T10"));
        // A second success under a new txnRef, sent while /api/register.php is set to fail, must
        // leave the balance at 150.
        StandIn.settle();
        assertEquals(150, balance());
    }

    @Test
    public void numberPaymentOpensTheCheckoutWithAmountAndUser() throws Exception {
        MobileNoPayment screen = fromCard(R.id.number, MobileNoPayment.class);
        UpiDirectAddmoneysTest.submit(screen, "");
        StandIn.until(() -> StandIn.snackbar(screen) != null);
        assertEquals("Minimum amount : Rs 100", StandIn.snackbar(screen));
        // An eleven-digit amount must start nothing, and this is checked at once, without waiting
        // on the looper.
        UpiDirectAddmoneysTest.submit(screen, "99999999999");
        assertNull(shadowOf(screen).getNextStartedActivity());

        UpiDirectAddmoneysTest.submit(screen, "500");
        Intent checkout = shadowOf(screen).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), checkout.getComponent().getClassName());
        assertEquals("500", checkout.getStringExtra("amt"));
        // p_id is "7", the user id that StandIn.signIn writes to the "id" preferences.
        assertEquals("7", checkout.getStringExtra("p_id"));
    }

    /**
     * Wraps checked exceptions in AssertionError so it can be called inside the BooleanSupplier
     * lambdas that StandIn.until takes.
     */
    static int balance() {
        try {
            return StandIn.balance("7");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
