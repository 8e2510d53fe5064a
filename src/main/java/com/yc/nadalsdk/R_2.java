/*
 * Holds one static int resource id for an app name string; neither class can be instantiated.
 */
package com.yc.nadalsdk;

@SuppressWarnings("all")
public final class R_2 {
    public static final class string {
        public static int app_name = 2131951647;

        private string() {
        }
    }

    private R_2() {
    }
}
