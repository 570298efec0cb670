package com.obnomex.p4p.core;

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
}
