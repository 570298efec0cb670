package com.obnomex.app.main.settings

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.obnomex.p4p.core.P4PBaseActivity
import delius.klasing.android.R

/** An activity of the app's kind that shows one settings screen (the tests' stand-in for the drawer). */
open class SettingsHostActivity : P4PBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
    }

    /** Shows [fragment] as the activity's content. */
    fun <T : Fragment> show(fragment: T): T {
        supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commitNow()
        return fragment
    }
}
