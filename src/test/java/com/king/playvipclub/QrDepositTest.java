/*
 * Tests AddAmountQrActivity: it loads a UPI id and QR image from the backend, copies the id to the
 * clipboard, and records a deposit only once both the amount and the reference are filled in.
 */
package com.king.playvipclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QrDepositTest {
    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    @Test
    public void recordsTheDepositUnderTheTypedUtr() throws Exception {
        AddAmountQrActivity screen = Robolectric.buildActivity(AddAmountQrActivity.class).setup().get();
        TextView upi = screen.findViewById(R.id.upiText);
        ImageView qr = screen.findViewById(R.id.qr_image);
        // Both the id text and the QR drawable come from backend answers, so the wait needs both
        // before the copy button can be tested.
        StandIn.until(() -> upi.getText().toString().equals("playvipclub@upi") && qr.getDrawable() != null);

        screen.findViewById(R.id.copyText).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("playvipclub@upi", clipboard.getText().toString());

        EditText amount = screen.findViewById(R.id.amount), utr = screen.findViewById(R.id.ids);
        // With the amount empty, the first check fires and nothing is sent.
        screen.findViewById(R.id.sub_btn).performClick();
        assertEquals("Please Enter amount", ShadowToast.getTextOfLatestToast());
        amount.setText("500");
        screen.findViewById(R.id.sub_btn).performClick();
        // The reference check comes second, so it only shows once an amount is present.
        assertEquals("Please Enter Urt Ref No", ShadowToast.getTextOfLatestToast());
        // settle lets any wrongly sent request land before the deposit list is checked to be
        // empty.
        StandIn.settle();
        assertEquals(0, StandIn.state().getJSONArray("deposits").length());
        assertFalse(screen.isFinishing());

        utr.setText("UTR4455");
        screen.findViewById(R.id.sub_btn).performClick();
        // The screen finishes only after the backend accepts the deposit, so the wait also covers
        // the save.
        StandIn.until(screen::isFinishing);
        assertEquals("Data Save Successfully", ShadowToast.getTextOfLatestToast());
        JSONArray deposits = StandIn.state().getJSONArray("deposits");
        assertEquals(1, deposits.length());
        JSONObject deposit = deposits.getJSONObject(0);
        // The backend keeps the reference under the key "transection_id", spelled as the app sends
        // it.
        assertEquals("UTR4455", deposit.getString("transection_id"));
        assertEquals("500", deposit.getString("amount"));
        assertEquals("7", deposit.getString("user_id"));
        // user_id is the signed-in "7", and qr_id "1" ties the deposit to the QR that was shown.
        assertEquals("1", deposit.getString("qr_id"));
    }
}
