/*
 * Static holder for the Application that BleInitializer sets; it stays null until then.
 */
package com.rallero.ble;

import android.app.Application;

class BleLib {
    private static Application application;

    static Application getApplication() {
        return application;
    }

    static void setApplication(Application application) {
        BleLib.application = application;
    }
}
