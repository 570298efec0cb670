/*
 * Launcher screen that inflates its layout and passes every navigation event from MainViewModel,
 * together with the launcher host fragment's nav controller, to handleNavEvent.
 */
package com.obnomex.app.main

import android.os.Bundle
import androidx.activity.viewModels
import com.obnomex.app.binding.ActivityLauncherBinding
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class LauncherActivity : Hilt_LauncherActivity() {
    private var binding: ActivityLauncherBinding? = null

    override val navHostId: Int = delius.klasing.android.R.id.launcher_host_fragment
    /**
     * Resolved lazily so the lookup first happens when an event arrives, after setContentView has
     * put the host fragment in place.
     */
    private val navController by lazy {
        findNavController(navHostId)
    }
    private val viewModel by viewModels<MainViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLauncherBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        viewModel.getNavigationEvents().observe(this@LauncherActivity) { event ->
            handleNavEvent(event, navController)
        }
    }
}
