package com.obnomex.p4p.model

/** The purchase code's names for the product and the bundle: one class each, in app.config. */
typealias AboProduct = app.config.AboProduct
typealias BundleState = app.config.BundleInfo
typealias IssueBundle = app.config.BundleInfo
