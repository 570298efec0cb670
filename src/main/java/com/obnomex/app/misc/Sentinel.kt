/*
 * Declares an empty class with no members, state or behavior.
 */
package com.obnomex.app.misc

class Sentinel
