/*
 * Extends the access policy so that loading external abos registers one EntitlementChecker.
 */
package com.obnomex.app.engine.policies

import lib.platform.core.policies.access.AccessPolicy
import com.obnomex.app.entitlements.EntitlementChecker

class ExternalAboPolicy : AccessPolicy() {
    override fun loadExternalAbos() {
        addExternalAbo(EntitlementChecker())
    }
}
