/*
 * Builds and shows message dialogs with up to three buttons over the activity App reports as
 * current. The manager's factory methods turn a string resource or text into a Builder. The button
 * setters fill one of three slots (positive, negative, neutral) and return the builder for
 * chaining. show() then assembles an AndroidX AlertDialog from the filled slots. Builders are
 * inner classes sharing the manager's App, which resolves resource ids when a method is called and
 * supplies the activity only when the dialog is shown.
 */
package app.core.lib.dialogs;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.obnomex.p4p.core.App;
import com.obnomex.p4p.core.DialogAction;

/** Message dialogs shown over the activity in front (App.getCurrentActivity()). */
public class DialogManager {
    private final App app;

    public DialogManager(App app) {
        this.app = app;
    }

    /**
     * createMessage, createDialog and create(int) give the same result: the resource text resolved
     * through App when called.
     */
    public Builder createMessage(int messageResId) {
        return create(messageResId);
    }

    public Builder createDialog(int messageResId) {
        return create(messageResId);
    }

    public Builder create(int messageResId) {
        return new Builder(app.getString(messageResId));
    }

    public Builder create(CharSequence message) {
        return new Builder(message);
    }

    /** A dialog of [messageResId], as a DialogBuilder. */
    public DialogBuilder newDialog(int messageResId) {
        return new DialogBuilder(app.getString(messageResId));
    }

    /** The Builder as callers create it themselves: dialogManager.new DialogBuilder(message). */
    public class DialogBuilder extends Builder {
        /**
         * The public constructor lets code outside this package make a builder, since Builder's
         * own constructor is package-private.
         */
        public DialogBuilder(CharSequence message) {
            super(message);
        }
    }

    /** A message dialog with up to three buttons; show() does nothing when no activity is alive. */
    public class Builder {
        private final CharSequence message;
        /**
         * A null text leaves that button out; setting a slot again replaces both its text and its
         * action.
         */
        private CharSequence positive, negative, neutral;
        private DialogAction positiveAction, negativeAction, neutralAction;

        Builder(CharSequence message) {
            this.message = message;
        }

        public Builder setPositiveButton(CharSequence text, DialogAction action) {
            positive = text;
            positiveAction = action;
            return this;
        }

        public Builder setPositiveButton(int textResId, DialogAction action) {
            return setPositiveButton(app.getString(textResId), action);
        }

        public Builder setNegativeButton(CharSequence text, DialogAction action) {
            negative = text;
            negativeAction = action;
            return this;
        }

        public Builder setNegativeButton(int textResId, DialogAction action) {
            return setNegativeButton(app.getString(textResId), action);
        }

        public Builder setNeutralButton(CharSequence text, DialogAction action) {
            neutral = text;
            neutralAction = action;
            return this;
        }

        public Builder setNeutralButton(int textResId, DialogAction action) {
            return setNeutralButton(app.getString(textResId), action);
        }

        /** A single button. */
        public Builder setButton(CharSequence text, DialogAction action) {
            // Fills the neutral slot, so it replaces a neutral button set before, and a later
            // setNeutralButton replaces it.
            return setNeutralButton(text, action);
        }

        public Builder setButton(int textResId, DialogAction action) {
            return setNeutralButton(textResId, action);
        }

        public AlertDialog show() {
            Activity activity = app.getCurrentActivity();
            // With no activity, or one that is finishing, nothing is shown and null is returned,
            // so callers must check the result.
            if (activity == null || activity.isFinishing()) return null;
            Context context = activity;
            AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message);
            // Only slots with text get a button, and the order of the setter calls does not
            // matter.
            if (positive != null) builder.setPositiveButton(positive, (d, w) -> run(positiveAction));
            if (negative != null) builder.setNegativeButton(negative, (d, w) -> run(negativeAction));
            if (neutral != null) builder.setNeutralButton(neutral, (d, w) -> run(neutralAction));
            return builder.show();
        }

        private void run(DialogAction action) {
            // A button set with a null action only closes the dialog.
            if (action != null) action.execute();
        }
    }
}
