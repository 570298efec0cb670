package lib.platform.core.policies.notifications;

import android.content.Intent;

import com.obnomex.p4p.core.App;

/** What a notification of the app opens and shows. */
public class NotificationPolicy {
    /** The intent a tap on a notification starts: the app's launcher with title, body and action. */
    public Intent createAppLaunchIntent(String title, String body, String action) {
        App app = App.get();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) intent = new Intent(Intent.ACTION_MAIN).setPackage(app.getPackageName());
        if (title != null) intent.putExtra("extraNotificationTitle", title);
        if (body != null) intent.putExtra("extraNotificationDescription", body);
        if (action != null) intent.putExtra("extraNotificationAction", action);
        return intent;
    }

    public String getAppName() {
        return App.get().getApplicationInfo().loadLabel(App.get().getPackageManager()).toString();
    }

    public int getNotificationIconResId() {
        return App.get().getApplicationInfo().icon;
    }
}
