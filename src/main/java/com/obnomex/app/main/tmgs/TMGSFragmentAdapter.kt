/*
 * Adapter for the TMGS search list; it adds nothing beyond TMGSAdapter and passes the fragment
 * callback through.
 */
package com.obnomex.app.main.tmgs

import com.obnomex.p4p.tmgs.TMGSAdapter
import com.obnomex.p4p.tmgs.TMGSFragmentCallback

class TMGSFragmentAdapter(fragmentCallback: TMGSFragmentCallback) :
    TMGSAdapter(fragmentCallback)
