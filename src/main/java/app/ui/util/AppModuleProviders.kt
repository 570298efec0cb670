package app.ui.util

import com.obnomex.app.di.AppModule
import com.obnomex.app.engine.policies.DKAccessPolicy
import com.obnomex.app.engine.policies.DKIssueActionPolicy
import com.obnomex.p4p.core.App
import lib.kiosk.core.service.user.UserIssuesPolicy

// The providers of UiUtils.kt that hand out the app's policies (apart from the rest of UiUtils,
// which the screens use, so that it builds before the policies do)

// Providers for the dependencies of AppModule
fun provideAccessPolicy(module: AppModule): DKAccessPolicy {
    return App.get().accessPolicy as DKAccessPolicy
}

fun provideIssueActionPolicy(module: AppModule): DKIssueActionPolicy {
    return App.get().issueActionPolicy as DKIssueActionPolicy
}

fun provideUserIssuesPolicy(module: AppModule): UserIssuesPolicy {
    return App.get().userIssuesPolicy
}

/** The providers above under the name the DI calls them by (`UiUtils.provideAccessPolicy(...)`). */
fun UiUtils.provideAccessPolicy(module: AppModule) = app.ui.util.provideAccessPolicy(module)

fun UiUtils.provideIssueActionPolicy(module: AppModule) = app.ui.util.provideIssueActionPolicy(module)

fun UiUtils.provideUserIssuesPolicy(module: AppModule) = app.ui.util.provideUserIssuesPolicy(module)
