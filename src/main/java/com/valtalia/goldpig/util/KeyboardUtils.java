/*
 * Shows or hides the soft keyboard for an EditText through the activity's InputMethodManager,
 * which is looked up again on each call.
 */
package com.valtalia.goldpig.util;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘
 */
public class KeyboardUtils {

    public static void showKeyboard(Activity activity, EditText editText) {
        // Focus is requested first because showSoftInput acts on the view that has input focus.
        editText.requestFocus();
        inputMethodManager(activity).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(Activity activity, EditText editText) {
        // Hiding needs only the field's window token, so the EditText does not have to hold focus.
        inputMethodManager(activity).hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    private static InputMethodManager inputMethodManager(Activity activity) {
        return (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
