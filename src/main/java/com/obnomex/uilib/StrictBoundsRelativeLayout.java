package com.obnomex.uilib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that never measures larger than the bounds set in maxWidthMeasureSpec and
 * maxHeightMeasureSpec (AT_MOST specs; 0 = no bound), e.g. the room left on the screen right of and
 * below a positioned popup (PositionableDialogFragment).
 */
public class StrictBoundsRelativeLayout extends RelativeLayout {
    public int maxWidthMeasureSpec;
    public int maxHeightMeasureSpec;

    public StrictBoundsRelativeLayout(Context context) {
        super(context);
    }

    public StrictBoundsRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(bound(widthMeasureSpec, maxWidthMeasureSpec), bound(heightMeasureSpec, maxHeightMeasureSpec));
    }

    /** [spec] limited to the size of [max]. */
    private static int bound(int spec, int max) {
        int maxSize = MeasureSpec.getSize(max);
        if (max == 0 || maxSize <= 0) return spec;
        if (MeasureSpec.getMode(spec) == MeasureSpec.UNSPECIFIED || MeasureSpec.getSize(spec) > maxSize) {
            int mode = MeasureSpec.getMode(spec) == MeasureSpec.EXACTLY ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST;
            return MeasureSpec.makeMeasureSpec(maxSize, mode);
        }
        return spec;
    }
}
