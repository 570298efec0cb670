/*
 * Shared by the loaders: a loading flag to observe and their coroutine scope.
 */
package com.obnomex.app.util

import androidx.lifecycle.LiveData

import kotlinx.coroutines.CoroutineScope

interface LoadingStateSource {
    val loading: LiveData<Boolean>
    val scope: CoroutineScope
}
