package com.obnomex.app.misc

/**
 * Empty marker class
 */
class Marker
