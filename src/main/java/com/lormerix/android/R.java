package com.lormerix.android;

/**
 * Minimal R class holding the string resource IDs.
 */
public final class R {
    private R() {}

    public static final class string {
        private string() {}
        public static int app_name = 0x7f080003;
    }
}
