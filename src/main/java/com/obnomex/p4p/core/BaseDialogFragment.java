package com.obnomex.p4p.core;

import androidx.fragment.app.DialogFragment;

/** Base of the app's dialog fragments. */
public class BaseDialogFragment extends DialogFragment {

    /** True while the dialog is added and shown, so an event may touch its views. */
    public boolean canHandleUIEvent() {
        return isAdded() && !isDetached() && getView() != null;
    }

    /** Returns true when the dialog consumed the back press. */
    public boolean handleBackPressed() {
        return false;
    }

    /** Called for the dialog's main action. */
    public void onAction() {
    }

    public boolean uiEvent(String eventName, Object data) {
        return false;
    }
}
