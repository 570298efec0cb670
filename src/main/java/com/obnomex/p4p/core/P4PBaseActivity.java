package com.obnomex.p4p.core;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

/** Base of the app's activities; App tracks the one in front (App.getCurrentActivity). */
public class P4PBaseActivity extends AppCompatActivity {

    /** True on phone-sized screens; the app decides by screen size. */
    public boolean isSmartphoneUi() {
        return getResources().getConfiguration().smallestScreenWidthDp < 600;
    }

    public boolean isTabletUi() {
        return !isSmartphoneUi();
    }

    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
