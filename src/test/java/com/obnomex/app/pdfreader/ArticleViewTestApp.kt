package com.obnomex.app.pdfreader

import android.app.Activity
import android.app.Application
import dagger.hilt.android.components.ActivityComponent
import dagger.hilt.android.components.ActivityRetainedComponent
import dagger.hilt.android.internal.builders.ActivityComponentBuilder
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint
import dagger.hilt.internal.GeneratedComponent
import dagger.hilt.internal.GeneratedComponentManager

/**
 * The app of the article view tests: its component injects DKPdfArticleViewActivity the way the
 * app's (ActivityComponentImpl) does, with the "appSettings" preferences, through the activity's own
 * Hilt_DKPdfArticleViewActivity.
 */
class ArticleViewTestApp : Application(), GeneratedComponentManager<Any> {
    override fun generatedComponent(): Any =
        object : HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint, GeneratedComponent {
            override fun retainedComponentBuilder() = ActivityRetainedComponentBuilder { Retained() }
        }

    private inner class Retained : ActivityRetainedComponent, ActivityComponentManager.ActivityComponentBuilderEntryPoint,
        GeneratedComponent {
        override fun activityComponentBuilder() = object : ActivityComponentBuilder {
            override fun activity(activity: Activity) = this

            override fun build(): ActivityComponent = Injector()
        }
    }

    private inner class Injector : ActivityComponent, DKPdfArticleViewActivityInjector, GeneratedComponent {
        override fun inject(pdfArticleViewActivity: DKPdfArticleViewActivity) {
            pdfArticleViewActivity.sharedPreferences = getSharedPreferences("appSettings", MODE_PRIVATE)
        }
    }
}
