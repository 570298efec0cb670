package com.obnomex.p4p.policies.localization;

import java.util.Locale;

/** The language the app speaks to the user. */
public class LocalizationPolicy {
    /** Language code of the device locale, e.g. "de". */
    public String getCurrentDeviceLangCode() {
        return Locale.getDefault().getLanguage();
    }
}
