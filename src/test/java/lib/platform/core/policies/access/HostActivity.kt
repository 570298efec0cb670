package lib.platform.core.policies.access

import android.os.Bundle
import android.widget.FrameLayout
import com.obnomex.p4p.core.P4PBaseActivity
import delius.klasing.android.R

/** An activity of the app's kind that hosts a screen under test (its container has id android.R.id.content). */
class HostActivity : P4PBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this))
    }
}
