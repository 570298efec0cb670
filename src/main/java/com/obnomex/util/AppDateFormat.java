package com.obnomex.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** Date format of the server's data (fixed English locale, whatever the device language). */
public class AppDateFormat extends SimpleDateFormat {
    public AppDateFormat(String pattern) {
        super(pattern, Locale.US);
    }
}
