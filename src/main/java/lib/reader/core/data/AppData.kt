package lib.reader.core.data

/** The app data the server delivers: the app config. */
typealias AppData = app.config.AppConfig
