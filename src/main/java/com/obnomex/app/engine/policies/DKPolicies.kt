package com.obnomex.app.engine.policies

/** The app's policies under the names the DI and UiUtils cast them to. */
typealias DKAccessPolicy = ExternalAboPolicy
typealias DKImagesPolicy = CoverImageLoader
typealias DKIssueActionPolicy = IssueActionHandler
