/*
 * Drives PaymentActivity through each backend-chosen gateway and checks that the wallet is
 * credited only for a paid order. checkout sets the backend's "gateway" setting, goes through the
 * number card with an amount, builds PaymentActivity from the intent that screen started, and
 * waits until the activity has stored that gateway in its shared preferences. Order and balance
 * checks read the backend's state, and the controller field keeps the last activity's controller
 * so a later intent can be delivered to it. Each test starts from a reset backend, so balances
 * begin at 0.
 */
package com.king.playvipclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import com.payu.base.models.PayUPaymentParams;
import com.payu.checkoutpro.PayUCheckoutPro;
import com.playgoldmaster.MyJavaScriptInterface;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {
    /**
     * Overwritten by every checkout call; phonePeCreditsOnlyAPaidTransaction uses it to deliver
     * the return link to the activity it just built.
     */
    private ActivityController<PaymentActivity> controller;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    /** PaymentActivity as MobileNoPayment starts it for amount, through the backend's gateway. */
    private PaymentActivity checkout(String gateway, String amount) throws Exception {
        StandIn.setting("gateway", gateway);
        MobileNoPayment screen = AmountScreensTest.fromCard(R.id.number, MobileNoPayment.class);
        UpiDirectAddmoneysTest.submit(screen, amount);
        controller = Robolectric.buildActivity(PaymentActivity.class, shadowOf(screen).getNextStartedActivity()).setup();
        PaymentActivity activity = controller.get();
        // The gateway value in the activity's preferences shows that the backend's answer has been
        // read; until then no gateway flow has started.
        StandIn.until(() -> gateway.equals(activity.getShared("gateway")));
        return activity;
    }

    private static ShadowWebView web(PaymentActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.web_view));
    }

    /**
     * Returns the first order of the given type, or null, so it needs each gateway to appear at
     * most once per test.
     */
    private static JSONObject orderOfType(String type) throws Exception {
        JSONArray orders = StandIn.state().getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            if (orders.getJSONObject(i).getString("type").equals(type)) return orders.getJSONObject(i);
        }
        return null;
    }

    @Test
    public void aPaidPayUPaymentCreditsTheWalletAndTheBalance() throws Exception {
        // The first checkout is marked paid; the second, made without setting it again, is
        // expected to fail.
        PayUCheckoutPro.setNextPaymentPaid(true);
        PaymentActivity paid = checkout("payumoney", "500");
        StandIn.until(paid::isFinishing);
        assertEquals(500, StandIn.balance("7"));
        // Both the backend wallet and the activity's "Balance" preference must show the credit, so
        // a local-only update would not pass.
        assertEquals(500, paid.getSharedInt("Balance"));
        assertEquals("Transaction Successful", ShadowToast.getTextOfLatestToast());
        assertEquals("success", shadowOf(paid).getResultIntent().getStringExtra("sts"));

        PaymentActivity unpaid = checkout("payumoney", "300");
        StandIn.until(unpaid::isFinishing);
        StandIn.settle();
        // The failed second payment must leave both the backend and the local balance at 500.
        assertEquals(500, StandIn.balance("7"));
        assertEquals(500, unpaid.getSharedInt("Balance"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Payment Failed"));
    }

    @Test
    public void thePayUHashIsTheSha512OfTheParamsAndSalt() throws Exception {
        PaymentActivity activity = checkout("payumoney", "200");
        PayUPaymentParams params = new PayUPaymentParams.Builder().setKey("k").setTransactionId("t").setAmount("200")
                .setProductInfo("Product").setFirstName("Asha").setEmail("a@b.c").build();
        // Fields joined by "|" with the literal udf1 to udf10 placeholders and the salt last;
        // %0128x pads the hex back to 128 digits, since BigInteger drops leading zeros.
        String text = "k|t|200|Product|Asha|a@b.c|udf1|udf2|udf3|udf4|udf5|udf6|udf7|udf8|udf9|udf10|salt";
        String expected = String.format("%0128x", new BigInteger(1,
                MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8))));
        assertEquals(expected, activity.generateHashFromSDK(params, "salt"));
        // The string minus its last four characters ("salt") ends in "|", so generateHashFromSDK2
        // must append the salt itself to reach the same digest.
        assertEquals(expected, activity.generateHashFromSDK2(text.substring(0, text.length() - 4), "salt"));
    }

    @Test
    public void eachGatewayStartsItsOwnFlow() throws Exception {
        PaymentActivity razorpay = checkout("razorpay", "400");
        StandIn.until(() -> shadowOf(razorpay).peekNextStartedActivity() != null);
        assertEquals("com.razorpay.CheckoutActivity", shadowOf(razorpay).getNextStartedActivity().getComponent().getClassName());
        // The order amount is stored at 100 times the typed value: 400 becomes "40000".
        assertEquals("40000", orderOfType("razorpay").getString("amount"));

        PaymentActivity ccavenue = checkout("ccavenue", "400");
        StandIn.until(() -> ccavenue.getEncVal() != null);
        // The encrypted value must base64-decode to exactly 256 bytes, and the progress view must
        // be hidden once it is ready.
        assertEquals(256, Base64.decode(ccavenue.getEncVal(), Base64.DEFAULT).length);
        assertEquals(View.GONE, ccavenue.findViewById(R.id.progress).getVisibility());

        PaymentActivity instamojo = checkout("instamojo", "400");
        StandIn.until(() -> web(instamojo).getLastLoadedUrl() != null);
        // The instamojo flow loads a backend-supplied page into the web view rather than starting
        // an activity.
        assertTrue(web(instamojo).getLastLoadedUrl().startsWith("https://api.instamojo.com/@playvipclub/"));
        assertEquals("400", orderOfType("instamojo").getString("amount"));

        PaymentActivity phonepe = checkout("phonepay", "400");
        Intent tab = shadowOf(phonepe).getNextStartedActivity();
        assertTrue(tab.getData().toString().startsWith("https://pay.example/PhonePe/openPhonepe.php?"));
        // The transaction id in the opened link must match the "mtid" the activity saved, because
        // the return path uses that id to check the payment.
        assertEquals(phonepe.getShared("mtid"), tab.getData().getQueryParameter("transaction_id"));
    }

    @Test
    public void cashfreeCreditsOnlyAPaidOrder() throws Exception {
        PaymentActivity cashfree = checkout("cashfree", "600");
        StandIn.until(() -> web(cashfree).getLastLoadData() != null);
        JSONObject order = orderOfType("cashfree");
        // The amount is stored with two decimals: 600 becomes "600.00".
        assertEquals("600.00", order.getString("amount"));
        assertTrue(web(cashfree).getLastLoadData().data.contains("session_"));

        // paymentVerify is called directly on the bridge the page registers under "Android",
        // standing in for the page's script.
        MyJavaScriptInterface page = (MyJavaScriptInterface) web(cashfree).getJavascriptInterface("Android");
        page.paymentVerify(order.getString("id"));
        StandIn.settle();
        // Verifying an unpaid order must credit nothing and keep the activity open.
        assertEquals(0, StandIn.balance("7"));
        assertFalse(cashfree.isFinishing());

        StandIn.pay(order.getString("id"), null);
        page.paymentVerify(order.getString("id"));
        StandIn.until(cashfree::isFinishing);
        assertEquals(600, StandIn.balance("7"));
    }

    @Test
    public void phonePeCreditsOnlyAPaidTransaction() throws Exception {
        PaymentActivity unpaid = checkout("phonepay", "700");
        // The return link delivered to the same activity before any payment must close it with no
        // credit.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://pay.example/PhonePe/success.php")));
        StandIn.until(unpaid::isFinishing);
        StandIn.settle();
        assertEquals(0, StandIn.balance("7"));

        // This builds a second checkout only to mark its saved mtid paid under type "phonepe".
        StandIn.pay(checkout("phonepay", "700").getShared("mtid"), "phonepe");
        // The host hands the return link, with no extras, to a fresh PaymentActivity while the tab is on top.
        PaymentActivity paid = Robolectric.buildActivity(PaymentActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://pay.example/PhonePe/success.php"))).setup().get();
        StandIn.until(paid::isFinishing);
        StandIn.settle();
        assertEquals(700, StandIn.balance("7"));
        assertEquals(700, paid.getSharedInt("Balance"));
        assertTrue(ShadowToast.showedToast("Transaction Successful"));
    }

    @Test
    public void aRazorpayErrorFinishesWithoutCredit() throws Exception {
        PaymentActivity activity = checkout("razorpay", "800");
        // A gateway error must finish the activity at once and show the gateway's message; settle
        // then confirms no late credit.
        activity.onPaymentError(0, "Payment cancelled by user");
        assertTrue(activity.isFinishing());
        assertEquals("Payment cancelled by user", ShadowToast.getTextOfLatestToast());
        StandIn.settle();
        assertEquals(0, StandIn.balance("7"));
    }
}
