package com.obnomex.p4p.core;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

/** Base of the app's fragments. */
public class P4PBaseFragment extends Fragment {

    /** True when the host activity has a tablet-sized screen. */
    public boolean isTabletUi() {
        return getActivity() instanceof P4PBaseActivity && !((P4PBaseActivity) getActivity()).isSmartphoneUi();
    }

    /** True unless the host activity has a tablet-sized screen. */
    public boolean isSmartphoneUi() {
        return !isTabletUi();
    }

    public void hideKeyboard(View view) {
        Context context = getContext();
        if (context == null || view == null) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** True while the fragment is added and has its view, so an event may touch the views. */
    public boolean canHandleUIEvent() {
        return isAdded() && !isDetached() && getView() != null;
    }
}
