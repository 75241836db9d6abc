/*
 * Tests UpiDirectAddmoneys, the screen the menu's qr card opens, and holds the two helpers the
 * other tests use for every amount screen. submit types into R.id.e_amnt and clicks R.id.add_btn;
 * started waits for the next started intent and consumes it. The test follows an amount through
 * the minimum check, the order the backend records and the extras passed to WebPaymentActivity,
 * then passes results back to show that only "success" closes the screen and, through it, the
 * menu.
 */
package com.king.playvipclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class UpiDirectAddmoneysTest {
    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    /** Types amount on an amount screen and presses its button. */
    static void submit(Activity screen, String amount) {
        ((EditText) screen.findViewById(R.id.e_amnt)).setText(amount);
        // Works on any activity whose layout uses these two ids; the amount is not checked here.
        screen.findViewById(R.id.add_btn).performClick();
    }

    static Intent started(Activity screen) throws InterruptedException {
        // peek leaves the intent queued while polling, so the following get returns the intent
        // that made the wait end.
        StandIn.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void ordersThroughTheCardsGatewayAndClosesTheMenuOnSuccess() throws Exception {
        AddMoneyActivity menu = Robolectric.buildActivity(AddMoneyActivity.class).setup().get();
        menu.findViewById(R.id.qr).performClick();
        Intent toAmount = shadowOf(menu).getNextStartedActivity();
        UpiDirectAddmoneys screen = Robolectric.buildActivity(UpiDirectAddmoneys.class, toAmount).setup().get();

        submit(screen, "99");
        StandIn.until(() -> StandIn.snackbar(screen) != null);
        assertEquals("Minimum amount : Rs 100", StandIn.snackbar(screen));
        // This get also clears the queue, so the intent checked later comes only from the 300
        // submission.
        assertNull(shadowOf(screen).getNextStartedActivity());

        submit(screen, "300");
        Intent pay = started(screen);
        assertEquals(WebPaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("2", pay.getStringExtra("type"));
        assertEquals("300", pay.getStringExtra("mt"));
        // id, nme and mob are the values StandIn.signIn wrote: "7", the name and the mobile
        // number.
        assertEquals("7", pay.getStringExtra("id"));
        assertEquals("Asha", pay.getStringExtra("nme"));
        assertEquals("9876543210", pay.getStringExtra("mob"));
        JSONObject order = StandIn.order(pay.getStringExtra("orderId"));
        assertEquals("2", order.getString("type"));
        assertEquals("300", order.getString("amount"));
        // The order recorded by the backend must carry the same type and amount as the extras, and
        // the url must name its id.
        assertTrue(pay.getStringExtra("url").contains(pay.getStringExtra("orderId")));

        ShadowActivity shadow = shadowOf(screen);
        shadow.receiveResult(pay, Activity.RESULT_OK, new Intent().putExtra("sts", "pending"));
        // A "pending" result leaves the screen open for another attempt.
        assertFalse(screen.isFinishing());
        shadow.receiveResult(pay, Activity.RESULT_OK, new Intent().putExtra("sts", "success"));
        assertTrue(screen.isFinishing());
        assertEquals("success", shadow.getResultIntent().getStringExtra("sts"));
        // The screen's own result is forwarded to the menu by hand, showing that the menu closes
        // on the same "success" status.
        shadowOf(menu).receiveResult(toAmount, shadow.getResultCode(), shadow.getResultIntent());
        assertTrue(menu.isFinishing());
    }
}
