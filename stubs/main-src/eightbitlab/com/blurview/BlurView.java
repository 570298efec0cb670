/*
 * Stand-in for the BlurView library (eightbitlab.com.blurview), which no registry here serves: a
 * plain FrameLayout with the members the app calls (setupWith, setBlurAlgorithm, setBlurRadius).
 * It keeps the settings and draws its children on its own background, without blurring what lies
 * behind it.
 */
package eightbitlab.com.blurview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BlurView extends FrameLayout {
    private ViewGroup rootView;
    private BlurAlgorithm algorithm;
    private float blurRadius;

    public BlurView(Context context) {
        super(context);
    }

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The view whose content would be blurred behind this one. */
    public BlurViewFacade setupWith(ViewGroup rootView) {
        this.rootView = rootView;
        return new BlurViewFacade();
    }

    public ViewGroup getRootViewToBlur() {
        return rootView;
    }

    public float getBlurRadius() {
        return blurRadius;
    }

    /** The settings of a BlurView set up with setupWith. */
    public class BlurViewFacade {
        public BlurViewFacade setBlurAlgorithm(BlurAlgorithm blurAlgorithm) {
            algorithm = blurAlgorithm;
            return this;
        }

        public BlurViewFacade setBlurRadius(float radius) {
            blurRadius = radius;
            return this;
        }
    }
}
