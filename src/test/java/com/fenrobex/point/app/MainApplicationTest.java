/*
 * Boots the app through AppStart.boot under Robolectric and checks three outcomes. The running
 * Application must be MainApplication. Startup must have handed that same Application to
 * com.rallero.ble.BleLib. The React host must register exactly four native modules in a fixed
 * order.
 */
package com.fenrobex.point.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.facebook.react.ReactInstanceManager;
import com.fenrobex.point.host.AppStart;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void startCreatesTheAppRunsItsInitializerAndRegistersItsModules() throws Exception {
        ReactInstanceManager host = AppStart.boot();

        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        // the manifest's androidx.startup provider ran BleInitializer, which hands BleLib this app
        Method bleLibApplication = Class.forName("com.rallero.ble.BleLib").getDeclaredMethod("getApplication");
        bleLibApplication.setAccessible(true);
        assertSame(RuntimeEnvironment.getApplication(), bleLibApplication.invoke(null));

        // The keys are compared as a List, which checks order as well as names.
        assertEquals(List.of("RecPointModule", "SparkChainModule", "YcyBridgeModule", "FFmpegKitReactNativeModule"),
                new ArrayList<>(host.getNativeModules().keySet()));
        // The host from boot is destroyed once the checks are done.
        host.destroy();
    }
}
