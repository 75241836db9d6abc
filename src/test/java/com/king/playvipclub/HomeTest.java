/*
 * Checks that Home_Activity loads its deposit minimum and notice from the backend into static
 * fields, and that its add-money button opens the menu.
 */
package com.king.playvipclub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    @Test
    public void loadsTheSettingsAndOpensTheMenu() throws Exception {
        StandIn.setting("add_validation", "250");
        // StandIn.start left 100 here, so it is reset to 0; reaching 250 then proves the value
        // came from the backend.
        Home_Activity.add_validation = 0;
        Home_Activity home = Robolectric.buildActivity(Home_Activity.class).setup().get();
        StandIn.until(() -> Home_Activity.add_validation == 250);
        // The notice text comes from the backend's settings and lands in a static field next to
        // the minimum.
        assertEquals("Deposits are credited within 5 minutes.", Home_Activity.addmoney2);

        home.findViewById(R.id.add_money).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(AddMoneyActivity.class.getName(), next.getComponent().getClassName());
    }
}
