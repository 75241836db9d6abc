/*
 * Runs the launcher activity against the backend and prints what the screen shows instead of
 * asserting, as a quick view of the start screen. The launch intent comes from the package
 * manager, so the component it names is the one the manifest declares as the launcher. It prints
 * the title, every visible non-empty text, the loaded minimum and notice, and the activity the
 * add-money button opens.
 */
package com.king.playvipclub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The README's start: the launcher activity with the backend stand-in, and what it shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        StandIn.start();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity home = Robolectric.buildActivity(Home_Activity.class, launch).setup().get();
        // StandIn.start already set the minimum to 100, so this wait returns after a single idle
        // of the looper.
        StandIn.until(() -> Home_Activity.add_validation > 0);
        System.out.println("== " + home.getTitle() + " (" + launch.getComponent().getShortClassName() + ")");
        print(home.getWindow().getDecorView());
        System.out.println("minimum deposit: Rs " + Home_Activity.add_validation + "; notice: " + Home_Activity.addmoney2);
        home.findViewById(R.id.add_money).performClick();
        System.out.println("the button opens: " + shadowOf(home).getNextStartedActivity().getComponent().getShortClassName());
    }

    private static void print(View view) {
        // An invisible view is skipped with all its children, so only text a user could see is
        // printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Walks the tree depth first, printing texts in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
