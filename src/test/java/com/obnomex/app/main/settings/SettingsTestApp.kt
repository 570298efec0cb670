package com.obnomex.app.main.settings

import com.obnomex.app.engine.policies.ExternalAboPolicy
import dagger.hilt.android.flags.FragmentGetContextFix
import dagger.hilt.internal.GeneratedComponent
import dagger.hilt.internal.GeneratedComponentManager
import lib.reader.base.model.issues.CatalogTestApp

/**
 * The core with the catalog and the app's access policy, as a Hilt application as far as the
 * settings screens ask one (the fragment-context flag; the app's own DI needs the whole app).
 */
class SettingsTestApp : CatalogTestApp(), GeneratedComponentManager<Any> {
    override fun createDataSource() = ExternalAboPolicy()

    private val component = object : GeneratedComponent, FragmentGetContextFix.FragmentGetContextFixEntryPoint {
        override fun getDisableFragmentGetContextFix(): Set<Boolean> = emptySet()
    }

    override fun generatedComponent(): Any = component
}
