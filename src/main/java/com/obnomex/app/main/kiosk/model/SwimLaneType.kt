/*
 * Kiosk lane kinds, each tagged with an integer level.
 */
package com.obnomex.app.main.kiosk.model

enum class SwimLaneType(val level: Int) {
    NEW_ISSUES(0),
    BICYCLES(1),
    WATER_SPORTS(1),
    AUTO(1),
    BICYCLES_BOOKS(2),
    WATER_SPORTS_BOOKS(2)
}
