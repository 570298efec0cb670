/*
 * Positions a dialog fragment's window at requested coordinates, size and gravity relative to an
 * anchor view. The setters store each request both in a field and in the fragment's arguments
 * bundle, so onCreate can read the requests back when the fragment is rebuilt. Integer.MIN_VALUE
 * marks a value as not requested. The sticky setters turn an anchor view plus an alignment into
 * absolute coordinates and pass them to setPositionX and setPositionY, which also capture the
 * anchor's visible window frame. onResume then applies everything to the dialog window and caps
 * the root layout so it fits between the requested origin and the frame's far edge.
 */
package com.obnomex.uilib;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.obnomex.p4p.core.BaseDialogFragment;

import delius.klasing.android.R;

public abstract class PositionableDialogFragment extends BaseDialogFragment {
    public static final String ARG_REQUESTED_GRAVITY = "REQUESTED_GRAVITY";
    public static final String ARG_REQUESTED_HEIGHT = "REQUESTED_HEIGHT";
    public static final String ARG_REQUESTED_WIDTH = "REQUESTED_WIDTH";
    public static final String ARG_REQUESTED_X = "REQUESTED_X";
    public static final String ARG_REQUESTED_Y = "REQUESTED_Y";
    /**
     * Visible window frames captured by setPositionX and setPositionY. They live only in these
     * fields and not in the arguments, so they are null after the fragment is recreated.
     */
    private Rect mXTargetsRootViewWindowVisibleFrame;
    private Rect mYTargetsRootViewWindowVisibleFrame;
    /**
     * For each of these, Integer.MIN_VALUE means "not requested"; any other value, including a
     * negative one, counts as a request.
     */
    private int mRequestedX = Integer.MIN_VALUE;
    private int mRequestedY = Integer.MIN_VALUE;
    private int mRequestedGravity = Integer.MIN_VALUE;
    private int mRequestedWidth = Integer.MIN_VALUE;
    private int mRequestedHeight = Integer.MIN_VALUE;

    /**
     * Any device the subclass does not report as a smartphone is treated as a tablet.
     */
    public boolean isTablet() {
        return  !isSmartphone();
    }

    public abstract boolean isSmartphone();

    protected int getStyle() {
        return R.style.PositionableDialogTheme;
    }

    /**
     * Returns the existing arguments, or attaches a fresh empty bundle first, so the setters
     * always have a place to persist requests for onCreate to read back.
     */
    private Bundle ensureArgs() {
        Bundle args = getArguments();
        if (args != null) {
            return args;
        }
        args = new Bundle();
        setArguments(args);
        return args;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // The fragment is dismissed explicitly after a cancel only on tablets.
        if (isTablet()) {
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(2, getStyle());
        // A missing key falls back to Integer.MIN_VALUE, which leaves that request unset.
        Bundle args = getArguments();
        if (args != null) {
            this.mRequestedX = args.getInt(ARG_REQUESTED_X, Integer.MIN_VALUE);
            this.mRequestedY = args.getInt(ARG_REQUESTED_Y, Integer.MIN_VALUE);
            this.mRequestedWidth = args.getInt(ARG_REQUESTED_WIDTH, Integer.MIN_VALUE);
            this.mRequestedHeight = args.getInt(ARG_REQUESTED_HEIGHT, Integer.MIN_VALUE);
            this.mRequestedGravity = args.getInt(ARG_REQUESTED_GRAVITY, Integer.MIN_VALUE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Dialog dlg = getDialog();
        if (dlg != null) {
            dlg.setCanceledOnTouchOutside(true);
            View view = getView();
            // Positioning runs only if at least one request was made; otherwise the window keeps
            // its theme defaults.
            if (this.mRequestedX != Integer.MIN_VALUE || this.mRequestedY != Integer.MIN_VALUE || this.mRequestedGravity != Integer.MIN_VALUE || this.mRequestedWidth != Integer.MIN_VALUE || this.mRequestedHeight != Integer.MIN_VALUE) {
                // If a request exists but either frame is missing, the dialog is dismissed rather
                // than shown unpositioned. This happens after recreation from saved arguments, or
                // when gravity or size was set without calling both setPosition methods.
                if (this.mXTargetsRootViewWindowVisibleFrame == null || this.mYTargetsRootViewWindowVisibleFrame == null) {
                    dismiss();
                } else {
                    Window window = getDialog().getWindow();
                    if (this.mRequestedGravity != Integer.MIN_VALUE) {
                        window.setGravity(this.mRequestedGravity);
                    } else {
                        // Without a requested gravity, TOP|LEFT makes x and y count from the
                        // window's top-left corner.
                        window.setGravity(Gravity.TOP | Gravity.LEFT);
                    }
                    WindowManager.LayoutParams layoutParams = window.getAttributes();
                    // An axis that was not requested keeps the window's current layout value.
                    int requestedX = this.mRequestedX == Integer.MIN_VALUE ? layoutParams.x : this.mRequestedX;
                    layoutParams.x = requestedX;
                    int requestedY = this.mRequestedY == Integer.MIN_VALUE ? layoutParams.y : this.mRequestedY;
                    layoutParams.y = requestedY;
                    layoutParams.width = this.mRequestedWidth == Integer.MIN_VALUE ? layoutParams.width : this.mRequestedWidth;
                    layoutParams.height = this.mRequestedHeight == Integer.MIN_VALUE ? layoutParams.height : this.mRequestedHeight;
                    // This is the room left from the requested origin to the frame's far edge. For
                    // a frame from left 0 to right 1080 and an x of 20, it is 1060 px; it goes
                    // negative if x lies beyond the frame.
                    int newInnerMaxWidth = (this.mXTargetsRootViewWindowVisibleFrame.right - this.mXTargetsRootViewWindowVisibleFrame.left) - requestedX;
                    int newInnerMaxHeight = (this.mYTargetsRootViewWindowVisibleFrame.bottom - this.mYTargetsRootViewWindowVisibleFrame.top) - requestedY;
                    window.setAttributes(layoutParams);
                    // These AT_MOST limits reach the layout only when the root view is a
                    // StrictBoundsRelativeLayout; any other root view is not capped.
                    if (view instanceof StrictBoundsRelativeLayout) {
                        StrictBoundsRelativeLayout sbl = (StrictBoundsRelativeLayout) view;
                        sbl.maxHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(newInnerMaxHeight, View.MeasureSpec.AT_MOST);
                        sbl.maxWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(newInnerMaxWidth, View.MeasureSpec.AT_MOST);
                    }
                }
            }
        }
    }

    public void setGravity(int gravity) {
        this.mRequestedGravity = gravity;
        ensureArgs().putInt(ARG_REQUESTED_GRAVITY, gravity);
    }

    public void setHeight(int height) {
        this.mRequestedHeight = height;
        ensureArgs().putInt(ARG_REQUESTED_HEIGHT, height);
    }

    /**
     * Stores x relative to the left edge of the anchor's visible window frame. A null anchor
     * throws IllegalArgumentException.
     */
    public void setPositionX(int position, View relativeTo) {
        if (relativeTo != null) {
            this.mXTargetsRootViewWindowVisibleFrame = new Rect();
            relativeTo.getWindowVisibleDisplayFrame(this.mXTargetsRootViewWindowVisibleFrame);
            Rect relativeToGlobalVisibleRect = new Rect();
            relativeTo.getGlobalVisibleRect(relativeToGlobalVisibleRect);
            // When the anchor's on-screen rectangle is not inside the frame, the frame is moved so
            // that its top is 0, keeping its left edge and its size.
            if (!this.mXTargetsRootViewWindowVisibleFrame.contains(relativeToGlobalVisibleRect)) {
                this.mXTargetsRootViewWindowVisibleFrame.offsetTo(this.mXTargetsRootViewWindowVisibleFrame.left, 0);
            }
            // Example: a position of 300 with a frame whose left edge is 40 stores 260.
            this.mRequestedX = position - this.mXTargetsRootViewWindowVisibleFrame.left;
            ensureArgs().putInt(ARG_REQUESTED_X, this.mRequestedX);
            return;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Takes the anchor's x in its window plus the spacing, shifts it by the alignment, records the
     * width and positions relative to the anchor's grandparent. Example: an anchor at x 100 with
     * width 40, spacing 0 and popup width 200 gives 100 - 80 = 20 for CENTER and 100 - 160 = -60
     * for END. Any other alignment keeps 100.
     */
    public void setPositionXStickyTo(View view, int horizontalAlignment, int horizontalSpacingWithoutAlignment, int popupWidth) {
        int[] onScreenXY = new int[2];
        view.getLocationInWindow(onScreenXY);
        int draftX = onScreenXY[0] + horizontalSpacingWithoutAlignment;
        switch (horizontalAlignment) {
            case Gravity.CENTER:
                draftX -= (popupWidth - view.getWidth()) / 2;
                break;
            case Gravity.END:
                draftX -= popupWidth - view.getWidth();
                break;
        }
        setWidth(popupWidth);
        // The grandparent supplies the visible frame; both parent levels must be Views or the cast
        // fails.
        setPositionX(draftX, (View) view.getParent().getParent());
    }

    /**
     * Works like setPositionX for the vertical axis, storing y relative to the frame's top edge.
     */
    public void setPositionY(int y, View relativeTo) {
        if (relativeTo != null) {
            this.mYTargetsRootViewWindowVisibleFrame = new Rect();
            relativeTo.getWindowVisibleDisplayFrame(this.mYTargetsRootViewWindowVisibleFrame);
            Rect relativeToGlobalVisibleRect = new Rect();
            relativeTo.getGlobalVisibleRect(relativeToGlobalVisibleRect);
            if (!this.mYTargetsRootViewWindowVisibleFrame.contains(relativeToGlobalVisibleRect)) {
                // The offset keeps the left edge and moves the top to 0, so the stored y then
                // equals the raw y.
                this.mYTargetsRootViewWindowVisibleFrame.offsetTo(this.mYTargetsRootViewWindowVisibleFrame.left, 0);
            }
            this.mRequestedY = y - this.mYTargetsRootViewWindowVisibleFrame.top;
            ensureArgs().putInt(ARG_REQUESTED_Y, this.mRequestedY);
            return;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Example: an anchor at y 500 with height 60, spacing 0 and popup height 300. TOP places the
     * popup above it at 200, BOTTOM below it at 560, and CENTER at 500 - 120 = 380; other
     * alignments keep 500. Unlike the x variant, the frame comes from the direct parent.
     */
    public void setPositionYStickyTo(View view, int verticalAlignment, int verticalSpacingWithoutAlignment, int popupHeight) {
        int[] onScreenXY = new int[2];
        view.getLocationInWindow(onScreenXY);
        int draftY = onScreenXY[1] + verticalSpacingWithoutAlignment;
        switch (verticalAlignment) {
            case Gravity.CENTER:
                draftY -= (popupHeight - view.getHeight()) / 2;
                break;
            case Gravity.TOP:
                draftY -= popupHeight;
                break;
            case Gravity.BOTTOM:
                draftY += view.getHeight();
                break;
        }
        setHeight(popupHeight);
        setPositionY(draftY, (View) view.getParent());
    }

    public void setWidth(int width) {
        this.mRequestedWidth = width;
        ensureArgs().putInt(ARG_REQUESTED_WIDTH, width);
    }

    @Override
    public boolean handleBackPressed() {
        return false;
    }
}
