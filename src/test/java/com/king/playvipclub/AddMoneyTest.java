/*
 * Drives AddMoneyActivity under Robolectric. The first test checks the card labels, the notice
 * taken from Home_Activity.addmoney2, the hidden cards, and the screen and extras each card opens.
 * The second checks that only an OK result whose sts is "success", in any case, closes the menu.
 * The notice is set before the activity is built, because the screen reads the static when it is
 * created.
 */
package com.king.playvipclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AddMoneyTest {
    private AddMoneyActivity menu() {
        return Robolectric.buildActivity(AddMoneyActivity.class).setup().get();
    }

    /**
     * The cast means id must name a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Intent open(Activity a, int card) {
        a.findViewById(card).performClick();
        // Robolectric records started intents instead of launching them; each read takes the next
        // one, so every click must be matched by exactly one read.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void showsItsCardsAndOpensEachScreenWithItsExtras() {
        Home_Activity.addmoney2 = "Deposits are credited within 5 minutes.";
        AddMoneyActivity menu = menu();
        assertEquals("1. Payment Gateway", text(menu, R.id.qrtext));
        assertEquals("4. Payment Gateway", text(menu, R.id.qrtext3));
        assertEquals("5. Payment Gateway", text(menu, R.id.getwaytext));
        assertEquals("Deposits are credited within 5 minutes.", text(menu, R.id.payment_add_notice));
        // These cards exist in the layout but must stay hidden.
        for (int hidden : new int[]{R.id.normalqr, R.id.upi_direct1, R.id.Allpayment}) {
            assertEquals(View.GONE, menu.findViewById(hidden).getVisibility());
        }

        int[] qrCards = {R.id.qr, R.id.qr1, R.id.qr2, R.id.qr3};
        // qr to qr3 map in order to gg "2" to "5": card i gets i + 2, so qr2 gives "4".
        for (int i = 0; i < qrCards.length; i++) {
            Intent i2 = open(menu, qrCards[i]);
            assertEquals(UpiDirectAddmoneys.class.getName(), i2.getComponent().getClassName());
            assertEquals(String.valueOf(i + 2), i2.getStringExtra("gg"));
        }
        // The gateway card carries gg "1" and id "3"; its class is not checked here.
        Intent gateway = open(menu, R.id.getway);
        assertEquals("1", gateway.getStringExtra("gg"));
        assertEquals("3", gateway.getStringExtra("id"));
        Intent direct = open(menu, R.id.upi_direct);
        assertEquals(UpiAddMoney.class.getName(), direct.getComponent().getClassName());
        assertEquals("1", direct.getStringExtra("id"));
        Intent number = open(menu, R.id.number);
        assertEquals(MobileNoPayment.class.getName(), number.getComponent().getClassName());
        assertEquals("3", number.getStringExtra("id"));

        menu.findViewById(R.id.back).performClick();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void closesOnlyOnAReportedSuccess() {
        AddMoneyActivity menu = menu();
        ShadowActivity shadow = shadowOf(menu);
        Intent started = open(menu, R.id.qr);
        // A cancel with no data and an OK with sts "failed" must both leave the menu open.
        shadow.receiveResult(started, Activity.RESULT_CANCELED, null);
        shadow.receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("sts", "failed"));
        assertFalse(menu.isFinishing());
        // The upper-case value shows that the check ignores case.
        shadow.receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("sts", "SUCCESS"));
        assertTrue(menu.isFinishing());
    }
}
