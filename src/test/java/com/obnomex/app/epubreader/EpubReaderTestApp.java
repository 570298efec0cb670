package com.obnomex.app.epubreader;

import android.app.Activity;
import android.app.Application;

import java.util.Collections;

import javax.inject.Provider;

import app.epub.repository.CloudEpubBookmarksRepository;
import app.epub.repository.LocalEpubHighlightsRepository;
import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_Lifecycle_Factory;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.internal.GeneratedComponent;
import dagger.hilt.internal.GeneratedComponentManager;

/**
 * An application with the part of the app's dependency graph the EPUB reader uses (the app's own
 * graph, BaseApp, compiles only together with every screen): the reader activity gets the
 * repositories AppComponentImpl gives it (cloud bookmarks, local highlights); no view model is made
 * by Hilt, so the reader's own factory makes them all.
 */
public class EpubReaderTestApp extends Application implements GeneratedComponentManager<Object> {
    private final Object component = new AppGraph();

    @Override
    public Object generatedComponent() {
        return component;
    }

    final class AppGraph implements GeneratedComponent, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint {
        @Override
        public ActivityRetainedComponentBuilder retainedComponentBuilder() {
            return RetainedGraph::new;
        }
    }

    final class RetainedGraph implements GeneratedComponent, ActivityRetainedComponent,
            ActivityComponentManager.ActivityComponentBuilderEntryPoint,
            HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint {
        private final ActivityRetainedLifecycle lifecycle =
                (ActivityRetainedLifecycle) ((Provider<?>) ActivityRetainedComponentManager_Lifecycle_Factory.create()).get();

        @Override
        public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
            return lifecycle;
        }

        @Override
        public ActivityComponentBuilder activityComponentBuilder() {
            return new ActivityComponentBuilder() {
                @Override
                public ActivityComponentBuilder activity(Activity activity) {
                    return this;
                }

                @Override
                public ActivityComponent build() {
                    return new ActivityGraph();
                }
            };
        }
    }

    final class ActivityGraph implements GeneratedComponent, ActivityComponent, EpubReaderActivityInjector,
            DefaultViewModelFactories.ActivityEntryPoint {
        @Override
        public void inject(DKEpubReaderActivity activity) {
            activity.bookmarksRepository = new CloudEpubBookmarksRepository();
            activity.highlightsRepository = new LocalEpubHighlightsRepository(EpubReaderTestApp.this);
        }

        @Override
        public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
            return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(EpubReaderTestApp.this,
                    Collections.emptySet(), null);
        }
    }
}
