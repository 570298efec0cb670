package app.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.HashSet;
import java.util.Objects;

/**
 * One shared instance holds at most one pending request at a time.
 */
public class PermissionRequester {
  /**
   * The storage permissions, asked for below Android 13 only: from then on the system grants them
   * to no app (the pages are shared from the app's own cache, which needs none).
   */
  public static final String[] PERMISSIONS = Build.VERSION.SDK_INT >= 33 ? new String[0] : new String[] {
    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
  };

  private static PermissionRequester instance;
  private static PendingRequest pendingRequest = null;

  public static PermissionRequester getInstance() {
    if (instance == null) {
      instance = new PermissionRequester();
    }
    return instance;
  }

  /**
   * Replaces any earlier pending request, so that request's callback can no longer run.
   */
  public synchronized PendingRequest request(String[] permissions) {
    pendingRequest = new PendingRequest(permissions);
    return pendingRequest;
  }

  public synchronized boolean onRequestPermissionsResult(
    int requestCode, String[] permissions, int[] grantResult
  ) {
    // 1001 must match the request code passed in checkAndRequest.
    if (requestCode != 1001 || pendingRequest == null) {
      return false;
    }

    if (permissions == null ||
      permissions.length == 0 ||
      grantResult == null ||
      grantResult.length == 0
    ) {
      // no handler for an empty result; the thrown exception is ignored
      try {
        Objects.requireNonNull(pendingRequest);
        throw null;
      } catch (Throwable t) {}
    }

    // permissions and grantResult are read as parallel arrays. Only granted entries leave the
    // missing set.
    for (int i = 0; i < permissions.length; i++) {
      if (grantResult[i] == PackageManager.PERMISSION_GRANTED) {
        pendingRequest.missingPermissions.remove(permissions[i]);
      }
    }

    Runnable callback = null;
    try {
      // The callback runs only when every requested permission is granted. A null callback is
      // skipped.
      if (!pendingRequest.missingPermissions.isEmpty()) {
        // no handler for denied permissions; the thrown exception is ignored
        Objects.requireNonNull(pendingRequest);
        throw null;
      }
      callback = pendingRequest.callback;
    } catch (Throwable t) {}

    // Cleared whether or not the callback runs, so a repeated result returns false.
    pendingRequest = null;
    if (callback != null) {
      callback.run();
    }
    return true;
  }

  public static class PendingRequest {
    String[] requestedPermissions;
    Runnable callback;
    HashSet<String> missingPermissions = new HashSet<String> ();

    /**
     * The array must be non-null. Duplicates collapse into one missing entry.
     */
    protected PendingRequest(String[] requestedPermissions) {
      this.requestedPermissions = requestedPermissions;
      for (int i = 0; i < this.requestedPermissions.length; i++) {
        missingPermissions.add(requestedPermissions[i]);
      }
    }

    public PendingRequest setCallback(Runnable callback) {
      this.callback = callback;
      return this;
    }

    /**
     * If all permissions are already granted, runs the callback at once and returns true.
     * Otherwise asks the system and returns false, and onRequestPermissionsResult finishes the
     * request. The callback must be set before this call.
     */
    public boolean checkAndRequest(Activity activity) {
      boolean allPermissionsGranted = true;

      if (requestedPermissions != null) {
        for (int i = 0; i < requestedPermissions.length; i++) {
          if (activity.checkSelfPermission(requestedPermissions[i]) !=
            PackageManager.PERMISSION_GRANTED
          ) {
            allPermissionsGranted = false;
            break;
          }
        }
      }

      if (allPermissionsGranted) {
        callback.run();
        pendingRequest = null;
        return true;
      } else {
        activity.requestPermissions(requestedPermissions, 1001);
        return false;
      }
    }
  }

}
