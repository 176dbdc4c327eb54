/*
 * Sets a screen's action bar title, and does nothing when the activity has no support action bar,
 * so callers need no check of their own.
 */
package sk.alsato.admiralclub;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/**
 * Action bar helpers for the screens.
 */
public class MenuHelper {

    public static void setTitle(String title, AppCompatActivity activity) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }
}
