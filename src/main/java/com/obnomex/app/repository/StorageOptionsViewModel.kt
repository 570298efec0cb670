/*
 * Exposes the storage locations offered by StorageOptions as LiveData and opens its chooser dialog
 * over the current activity. Every entry point first requires the app's storage manager to be
 * present.
 */
package com.obnomex.app.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import shared.lib.app.services.storage.StorageOptions
import com.obnomex.events.EventBus
import com.obnomex.events.EventListener
import com.obnomex.p4p.core.App
import java.util.Objects

class StorageOptionsViewModel : EventListener {

    private val _storageOptionsAvailable = MutableLiveData<Boolean>(false)
    val storageOptionsAvailable: LiveData<Boolean> = _storageOptionsAvailable

    private val _storageOptions = MutableLiveData<Array<StorageOptions.Option>>()
    val storageOptions: LiveData<Array<StorageOptions.Option>> = _storageOptions

    init {
        checkStorageOptions()
        EventBus.register("evP4PStoragePrimaryStorageChanged", this);
    }

    private fun checkStorageOptions() {
        // Throws NullPointerException when the storage manager is absent, before StorageOptions is
        // touched.
        Objects.requireNonNull(App.get().storageManager)
        // True only when there are at least two options, so with a single location no choice is
        // offered.
        _storageOptionsAvailable.value = StorageOptions.get().getOptions(false).size > 1
    }

    fun loadStorageOptions() {
        Objects.requireNonNull(App.get().storageManager)
        _storageOptions.value = StorageOptions.get().getOptions(false)
    }

    fun showStorageOptionsDialog() {
        Objects.requireNonNull(App.get().storageManager)
        StorageOptions.get().showDialog(App.get().currentActivity)
    }

    override fun uiEvent(event: String?, data: Any?): Boolean {
        if (event == "evP4PStoragePrimaryStorageChanged") {
            // Only the option list is refreshed here; the availability flag keeps the value
            // computed at construction. The method returns true for any event.
            loadStorageOptions()
        }
        return true
    }

}
