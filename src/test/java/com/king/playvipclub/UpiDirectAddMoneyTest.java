/*
 * Tests UpiDirectAddMoney, which fetches a gateway key on start and turns a valid amount into an
 * order opening DirectUpiPayment. screen() waits until the key has loaded. The tests cover the
 * amount checks, a full paid round trip that ends in a wallet credit, and how the loader dialog
 * behaves when the backend refuses the order or never supplies a key.
 */
package com.king.playvipclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import java.util.concurrent.atomic.AtomicLong;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpiDirectAddMoneyTest {
    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    private UpiDirectAddMoney screen() throws Exception {
        UpiDirectAddMoney screen = Robolectric.buildActivity(UpiDirectAddMoney.class).setup().get();
        // key is filled from a backend answer, and submitting earlier would test the missing-key
        // path instead.
        StandIn.until(() -> screen.key != null);
        return screen;
    }

    @Test
    public void sendsTheOrderAndOpensTheGatewaysPage() throws Exception {
        UpiDirectAddMoney screen = screen();
        UpiDirectAddmoneysTest.submit(screen, "");
        StandIn.until(() -> "Enter Amount".equals(StandIn.snackbar(screen)));
        UpiDirectAddmoneysTest.submit(screen, "60");
        // 60 is below the Rs 100 minimum set by StandIn.start; the empty field shows a different
        // message first.
        StandIn.until(() -> "Minimum amount : Rs 100".equals(StandIn.snackbar(screen)));
        UpiDirectAddmoneysTest.submit(screen, "99999999999");
        // peek leaves the queue untouched; nothing must have been started by any of the three bad
        // inputs.
        assertNull(shadowOf(screen).peekNextStartedActivity());

        UpiDirectAddmoneysTest.submit(screen, "350");
        Intent page = UpiDirectAddmoneysTest.started(screen);
        assertEquals(DirectUpiPayment.class.getName(), page.getComponent().getClassName());
        // The order id travels as a serialized AtomicLong, and its string form is the id the
        // backend stores and that payment_url ends with.
        AtomicLong orderId = (AtomicLong) page.getSerializableExtra("order_id");
        assertEquals("350", page.getStringExtra("amount"));
        assertEquals("0", page.getStringExtra("offeramount"));
        assertEquals("https://upi-gateway.example/pay/" + orderId, page.getStringExtra("payment_url"));
        assertEquals("upi", StandIn.order(orderId.toString()).getString("type"));
        // The amount screen closes itself once it hands off to the payment page.
        assertTrue(screen.isFinishing());

        StandIn.pay(orderId.toString(), null);
        DirectUpiPayment direct = Robolectric.buildActivity(DirectUpiPayment.class, page).setup().get();
        // The order is marked paid before the page returns, so the return must lead to a 350
        // credit.
        AllInOnePaymentTest.gatewayReturns(direct);
        StandIn.until(direct::isFinishing);
        assertEquals(350, StandIn.balance("7"));
    }

    @Test
    public void anErrorAnswerClosesTheLoaders() throws Exception {
        UpiDirectAddMoney screen = screen();
        // Changes the backend's upi_token setting after the screen has read its key, so the order
        // request gets an error answer.
        StandIn.setting("upi_token", "rotated");
        UpiDirectAddmoneysTest.submit(screen, "350");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The loader is up right after the press and must go away once the error answer arrives,
        // with the screen left open.
        StandIn.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aPressWithoutTheGatewayTokenLeavesNoLoaderUp() throws Exception {
        StandIn.setting("fail", "/api/upi_token.php");
        UpiDirectAddMoney screen = Robolectric.buildActivity(UpiDirectAddMoney.class).setup().get();
        // settle lets the failed key answer arrive before the press.
        StandIn.settle();
        UpiDirectAddmoneysTest.submit(screen, "350");
        Dialog loader = ShadowDialog.getLatestDialog();
        // Either no dialog was ever created, or the one there is hidden.
        assertTrue(loader == null || !loader.isShowing());
    }
}
