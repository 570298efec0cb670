/*
 * ReaderWebView installs this action-mode callback for every selection. Creating the mode marks
 * the reader as selecting and, 250 ms later, runs ActionModeStartRunnable on the reader.
 * Destroying it restores the reader's scroll position, tells pageLoader2 when present that the
 * selection is cleared, and resets the selecting flag. Both prepare and item clicks return false.
 */
package app.reader;

import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import java.util.Objects;

class SelectionCallback implements ActionMode.Callback {
    final ReaderWebView webView;

    SelectionCallback(ReaderWebView webView, MarkerToken token) {
        this.webView = webView;
    }

    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        Objects.requireNonNull(webView);
        Log.w("SKYEPUB", "isSystemSelecting set to true in onCreateActionMode");
        this.webView.reader.isSelecting = true;
        int startX = webView.reader.leftShadowView.touchX;
        int startY = webView.reader.leftShadowView.touchY;
        Rect start = new Rect();
        start.left = startX;
        start.top = startY;
        start.right = startX + 50;
        start.bottom = startY + 30;
        Rect end = new Rect();
        end.left = startX;
        end.top = startY;
        end.right = startX + 50;
        end.bottom = startY + 30;
        // new Handler() binds to the calling thread's Looper, so the delayed start runs on the
        // thread that created the mode.
        new Handler().postDelayed(new ActionModeStartRunnable(this.webView.reader), 250);
        return true;
    }

    public void onDestroyActionMode(ActionMode mode) {
        webView.reader.restoreScrollPosition();
        if (webView.reader.pageLoader2 != null) {
            webView.reader.pageLoader2.onSelectionCleared();
        }
        this.webView.reader.isSelecting = false;
    }

    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }
}
