/*
 * Counts the app's foreground running time in shared preferences and, once configured thresholds
 * pass, leads the user through a chain of rating dialogs. A background thread adds 5 seconds to a
 * stored counter every 5 seconds and calls checkAndShowDialog, which stops the thread and shows
 * the first prompt. That prompt's buttons lead to a store prompt or a feedback prompt, whose
 * listeners reset the counter, set the stage flags and may restart the thread. One static instance
 * is installed per activity, and the static flags active and dialogShown are shared by all
 * instances. ForegroundWatcher pauses counting while no activity of the app is started.
 */
package com.obnomex.uilib;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.obnomex.p4p.core.App;

import delius.klasing.android.R;

public abstract class RatingPopupManager {

    /**
     * Set by install; ForegroundWatcher reaches the manager through this field.
     */
    protected static RatingPopupManager instance = null;

    private Thread thread;
    /**
     * These thresholds are in milliseconds and are compared against the stored running counter.
     * attachActivity overwrites them with the values saved in preferences.
     */
    private int sowTime = 10 * 60 * 1000; // 10min
    private int remindTime = 10 * 60 * 1000; // 10min
    private int skipTime = 10 * 60 * 1000; // 10min
    /**
     * dialogShown blocks a second prompt while one is open or queued. active keeps the timer
     * thread looping and tells ForegroundWatcher whether to re-attach.
     */
    protected static boolean dialogShown = false;
    protected static boolean active = false;

    protected Activity activity;
    protected SharedPreferences prefs;

    public RatingPopupManager(Activity activity) {
        this.activity = activity;
        prefs = activity.getSharedPreferences("spPopRatingManager", Activity.MODE_MULTI_PROCESS);
    }

    public static RatingPopupManager getInstance() {
        return instance;
    }

    public static void install(Activity activity, final RatingPopupManager _inst) {
        // an earlier manager (e.g. of the activity before a rotation) stops counting, so that one
        // counter runs
        if (RatingPopupManager.instance != null && RatingPopupManager.instance != _inst) {
            RatingPopupManager.instance.deactivate();
        }
        // Callbacks are registered only once per Application, so repeated installs add no more
        // lifecycle callbacks.
        if (activity != null) ForegroundWatcher.watch(activity.getApplication());
        // Because active is static, the old manager's deactivate must run before attachActivity
        // sets active back to true; in the reverse order counting would stay off.
        RatingPopupManager.instance = _inst;
        RatingPopupManager.instance.attachActivity(activity);
    }

    /**
     * Receives 0 for the first prompt, 1 for the reminder and 2 for the reminder after a skip, as
     * checkAndShowDialog calls it.
     */
    public abstract boolean isReminderDue(int id);

    // the Timer checks time / time ranges every 5 sec
    private final Runnable timerTask = new Runnable() {

        @Override
        public void run() {
            // The loop ends when preferences are missing, the manager is deactivated or
            // spRatingActive is stored false. It also ends when sleep throws InterruptedException
            // after stopTimer interrupts the thread.
            while (true) {
                try {
                    Thread.sleep(5000);

                    // Here a missing spRatingActive counts as on, while attachActivity starts the
                    // thread only if it is stored as true.
                    if (prefs != null && active && prefs.getBoolean("spRatingActive", true)) {
                        // Only whole 5-second steps are added, so a partial step is lost when the
                        // thread is interrupted during sleep.
                        long running = prefs.getLong("spTimeRunningStart", 0);
                        running += 5000;
                        SharedPreferences.Editor ed = prefs.edit();
                        ed.putLong("spTimeRunningStart", running);
                        ed.commit();

                        // check time again, to determine if its correct to show a prompt
                        checkAndShowDialog(RatingPopupManager.this);
                    } else {
                        break;
                    }
                } catch (Exception e) {
                    break;
                }
            }

        }

    };

    /**
     * Puts the prompt chain back at its start: the counter is zero, the first prompt is pending,
     * both reminders are off and the feedback lock is cleared.
     */
    private void resetState() {
        if (prefs == null)
            return;

        SharedPreferences.Editor ed = prefs.edit();

        ed.putBoolean("spRatingDisabled", false);
        ed.putLong("spTimeRunningStart", 0);
        ed.putBoolean("spNeedToShow", true);
        ed.putBoolean("spNeedToRemindAfterSkip", false);
        ed.putBoolean("spNeedToRemind", false);
        ed.commit();

    }

    public void deactivate() {
        stopTimer();
        active = false;
    }

    /**
     * Reloads the thresholds from preferences and resets the state when the app version is newer.
     * It starts a fresh thread only when rating is stored active, is not disabled and some stage
     * is pending.
     */
    public void attachActivity(Activity activity) {
        active = true;

        System.currentTimeMillis();

        this.activity = activity;
        if (this.activity == null)
            return;

        this.prefs = activity.getSharedPreferences("spPopRatingManager", Activity.MODE_MULTI_PROCESS);
        if (prefs != null) {
            sowTime = prefs.getInt("spSowTime", 10 * 60 * 1000);
            remindTime = prefs.getInt("spRemindTime", 10 * 60 * 1000);
            skipTime = prefs.getInt("spSkipTime", 10 * 60 * 1000);

        }

        // --- check if rating settings should be reset
        if (prefs != null) {

            // A missing version reads as -1, so the first attach after installation also resets
            // the state.
            int savedVer = prefs.getInt("spAppVersion", -1);
            int currentVer = App.get().getVersion().getVersionCode();
            if (savedVer < currentVer) {
                prefs.edit().putInt("spAppVersion", currentVer).commit();
                resetState();
            }
        }

        boolean timerNeeded = prefs.getBoolean("spRatingActive", false) && !prefs.getBoolean("spRatingDisabled", false)
                && (prefs.getBoolean("spNeedToShow", true) || prefs.getBoolean("spNeedToRemind", false)
                || prefs.getBoolean("spNeedToRemindAfterSkip", false));

        if (timerNeeded) {
            // The previous thread is interrupted first, so only one thread adds to the counter.
            stopTimer();

            try {
                thread = new Thread(timerTask);
                thread.start();
            } catch (Exception e) {
            }
        }
    }


    // a value > 0 deactivates the rating prompts and resets their state
    public void setRatingActive(String disableValue) {
        if (!disableValue.isEmpty()) {
            // Example: "1" stores spRatingActive as false and resets the state, while "0" or "-3"
            // store it as true. Non-numeric text throws NumberFormatException.
            boolean disable = Integer.parseInt(disableValue) > 0 ? true : false;
            if (prefs != null)
                prefs.edit().putBoolean("spRatingActive", !disable).commit();

            if (disable) {
                resetState();
            }
        }
    }


    // set the minutes, until the app prompts the next time after user requests to be reminded
    public void setRemindTime(String mins) {
        if (!mins.isEmpty()) {
            // Example: "15" gives 900000 ms. Inputs above 35791 overflow int and become negative.
            remindTime = Integer.parseInt(mins) * 60 * 1000;
            if (prefs != null)
                prefs.edit().putInt("spRemindTime", remindTime).commit();
        }
    }

    // set amount of minutes app has to run until it prompts a rating dialog the first time
    public void setShowTime(String mins) {
        if (!mins.isEmpty()) {
            // A result of 0 or less makes checkAndShowDialog skip every stage, so "0" switches all
            // prompts off.
            sowTime = Integer.parseInt(mins) * 60 * 1000;
            if (prefs != null)
                prefs.edit().putInt("spSowTime", sowTime).commit();
        }
    }

    // set amount of minutes the app has to wait after a user has skipped rating to prompt a rating dialog again
    public void setSkipTime(String mins) {
        if (!mins.isEmpty()) {
            skipTime = Integer.parseInt(mins) * 60 * 1000;
            if (prefs != null)
                prefs.edit().putInt("spSkipTime", skipTime).commit();
        }
    }

    // utility method to stop timer
    private void stopTimer() {
        // The interrupt makes a sleeping thread throw, or makes its next sleep throw at once,
        // which ends its loop.
        if (thread == null)
            return;

        try {
            thread.interrupt();
            thread = null;
        } catch (Exception e) {
        }
    }

    // utility method to check if the rating requirements are met and if appropriate shows the rating popup
    static void checkAndShowDialog(RatingPopupManager manager) {
        // Stages are tried in order: first prompt, reminder, then reminder after a skip. Each
        // needs no dialog showing, its own flag, the counter strictly above its threshold and the
        // subclass's agreement. Example: with the default 600000 ms, the counter passes after 121
        // ticks (605000), about ten minutes and five seconds.
        boolean needToShow = manager.prefs.getBoolean("spNeedToShow", true);
        long timeRunning = manager.prefs.getLong("spTimeRunningStart", 0);

        if (manager.sowTime > 0) {

            if (!dialogShown && needToShow && timeRunning > manager.sowTime && manager.isReminderDue(0)) {

                // The thread stops before the dialog is shown, so the counter stays put while the
                // user decides. Every stage shows the same first prompt.
                manager.stopTimer();
                manager.showDialog();
            } else {
                boolean needToRemind = manager.prefs.getBoolean("spNeedToRemind", false);
                if (!dialogShown && needToRemind && timeRunning > manager.remindTime && manager.isReminderDue(1)) {
                    manager.stopTimer();
                    manager.showDialog();
                } else {
                    boolean needToRemindAfterSkip = manager.prefs.getBoolean("spNeedToRemindAfterSkip", false);
                    if (!dialogShown && needToRemindAfterSkip && timeRunning > manager.skipTime && manager.isReminderDue(2)) {
                        manager.stopTimer();
                        manager.showDialog();
                    }
                }
            }

        }
    }

    // shows the initial rating prompt
    protected void showDialog() {
        // If the activity is gone or finishing, nothing is shown and dialogShown keeps its value.
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {
                        AlertDialog.Builder ab = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog);
                        ab.setMessage(R.string.ratingDialog1Title);
                        ab.setPositiveButton(R.string.ratingDialog1Yes, firstDialogListener);
                        ab.setNegativeButton(R.string.ratingDialog1No, firstDialogListener);
                        ab.setCancelable(false);
                        ab.create().show();
                    } catch (Throwable t) {
                        dialogShown = false;
                    }

                }
            });

            // Set on the calling thread right after posting, so a later tick cannot queue a second
            // prompt. The posted runnable clears it again if building the dialog throws.
            dialogShown = true;
        }
    }

    // responds to the initial prompt
    private final DialogInterface.OnClickListener firstDialogListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            // Either answer clears the first-prompt flag and zeroes the counter, so the first
            // stage does not run again until a reset.
            if (prefs != null) {
                SharedPreferences.Editor ed = prefs.edit();
                ed.putBoolean("spNeedToShow", false);
                ed.putLong("spTimeRunningStart", 0);
                ed.commit();
            }

            dialogShown = false;

            switch (which) {
                // The positive answer leads to the store prompt of RatingPromptRunnable and the
                // negative one to the feedback prompt of RatingFeedbackRunnable. dialogShown is
                // set again while the follow-up dialog is queued.
                case DialogInterface.BUTTON_POSITIVE:
                    dismissDialog(dialog);


                    if (activity != null && !activity.isFinishing()) {
                        activity.runOnUiThread(new RatingPromptRunnable(RatingPopupManager.this));

                        dialogShown = true;
                    }
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    dismissDialog(dialog);


                    if (activity != null && !activity.isFinishing()) {
                        activity.runOnUiThread(new RatingFeedbackRunnable(RatingPopupManager.this));
                        dialogShown = true;

                    }
                    break;
                default:
                    break;
            }
        }
    };

    // responds to the store rating prompt
    final DialogInterface.OnClickListener remindDialogListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            // Any answer clears both reminder flags and the counter. The negative and neutral
            // buttons then set one flag back and restart the timer.
            if (prefs != null) {
                SharedPreferences.Editor ed = prefs.edit();
                ed.putBoolean("spNeedToRemind", false);
                ed.putBoolean("spNeedToRemindAfterSkip", false);
                ed.putLong("spTimeRunningStart", 0);
                ed.commit();
            }

            dialogShown = false;

            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    dismissDialog(dialog);

                    // open the store page of this app, falling back to the web store
                    try {
                        // Opens the store app. If no app handles the market scheme it falls back
                        // to the store web page, and any other failure is ignored.
                        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        try {
                            activity.startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id="
                                            + activity.getPackageName())));
                        }
                    } catch (Exception e) {
                    }

                    // After the positive button no stage flag is pending, so with the timer
                    // stopped no further prompt runs until a reset.
                    stopTimer();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    if (prefs != null) {
                        SharedPreferences.Editor ed = prefs.edit();
                        // The negative button arms the after-skip stage, which is checked against
                        // skipTime.
                        ed.putBoolean("spNeedToRemindAfterSkip", true);
                        ed.commit();
                    }
                    dismissDialog(dialog);
                    startTimer(RatingPopupManager.this);
                    break;
                case DialogInterface.BUTTON_NEUTRAL:
                    if (prefs != null) {
                        SharedPreferences.Editor ed = prefs.edit();
                        // The neutral button arms the reminder stage, which is checked against
                        // remindTime.
                        ed.putBoolean("spNeedToRemind", true);
                        ed.commit();
                    }
                    dismissDialog(dialog);
                    startTimer(RatingPopupManager.this);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Interrupts this manager's running thread before starting a new one, so only one thread
     * counts. Unlike attachActivity, it does not check the stored flags first.
     */
    static void startTimer(RatingPopupManager manager) {
        manager.stopTimer();

        try {
            manager.thread = new Thread(manager.timerTask);
            manager.thread.start();
        } catch (Exception e) {
        }
    }

    // responds to the feedback prompt
    final DialogInterface.OnClickListener feedbackDialogListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            dialogShown = false;

            if (prefs != null) {
                // Never show again after the first decision;
                SharedPreferences.Editor ed = prefs.edit();
                // Whichever button is pressed, spRatingDisabled stops attachActivity from starting
                // the timer again until resetState clears it.
                ed.putBoolean("spRatingDisabled", true);
                ed.commit();
            }

            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    dismissDialog(dialog);

                    if (activity != null) {
                        try {
                            // Exceptions from the subclass's store handling are ignored.
                            openStoreRating();
                        } catch (Exception e) {
                        }
                    }

                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    dismissDialog(dialog);

                    break;

                default:
                    break;
            }
        }

    };

    static void dismissDialog(DialogInterface dialog) {
        // dismiss dialog (but only if possible)
        if (dialog != null)
            dialog.dismiss();
    }

    // called when the user accepts the feedback prompt
    protected abstract void openStoreRating();



    /**
     * Counts the started activities of the app: when the last one stops (the app goes into the
     * background) the installed manager stops counting; when one starts again it goes on.
     */
    private static final class ForegroundWatcher implements Application.ActivityLifecycleCallbacks {
        /**
         * The one Application the callbacks are registered on; watch ignores null and repeated
         * calls for it.
         */
        private static Application watched;
        /** The activities started since the watch began (those started before are not counted). */
        private final java.util.Set<Activity> started = new java.util.HashSet<>();

        static synchronized void watch(Application application) {
            if (application == null || application == watched) return;
            watched = application;
            application.registerActivityLifecycleCallbacks(new ForegroundWatcher());
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // A start after the manager was deactivated re-attaches it to its last activity, which
            // restarts counting if the stored flags allow.
            started.add(activity);
            RatingPopupManager manager = instance;
            if (manager != null && !active) manager.attachActivity(manager.activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            RatingPopupManager manager = instance;
            // Only activities recorded in the set count. When the last one stops, the app is taken
            // to be in the background and counting stops.
            if (started.remove(activity) && started.isEmpty() && manager != null) manager.deactivate();
        }

        @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
        @Override public void onActivityResumed(Activity activity) { }
        @Override public void onActivityPaused(Activity activity) { }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
        @Override public void onActivityDestroyed(Activity activity) { }
    }
}
