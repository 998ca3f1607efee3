/*
 * Opens the welcome activity and walks its window's view tree depth-first, printing the text of
 * each visible, non-empty TextView in brackets, one per line, in layout order.
 */
package com.tordaria.sahacrm;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordaria.sahacrm.Ui.ActivityWelcome;

import org.junit.Test;

/** The start command (README): runs the launcher in Robolectric and prints what the screen shows. */
public class StartApp extends ScreenTestBase {

    @Test
    public void start() {
        print(open(ActivityWelcome.class).getWindow().getDecorView());
    }

    private static void print(View v) {
        // A view that is not VISIBLE is skipped together with all its children, so text inside a
        // hidden or gone container is never printed.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("[" + ((TextView) v).getText() + "]");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
