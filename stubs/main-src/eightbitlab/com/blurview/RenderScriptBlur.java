/* Stand-in for the BlurView library (see BlurView): the RenderScript blur, here without effect. */
package eightbitlab.com.blurview;

import android.content.Context;

public class RenderScriptBlur implements BlurAlgorithm {
    public RenderScriptBlur(Context context) {
    }
}
