package com.obnomex.app.di

/** The app module object the DI hands to the providers of UiUtils. */
typealias AppModule = com.obnomex.app.misc.Marker
