package com.obnomex.app.entitlements

/**
 * The outcome of checking an external subscription with its server (DocAccessChecker.performCheck):
 * valid, credentials refused, or no answer. The login screen branches on this order.
 */
enum class AutoOpen { VALID, INVALID, FAILED_TO_CHECK }
