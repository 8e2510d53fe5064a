package com.fenrobex.point.app;

import static org.junit.Assert.assertEquals;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.PromiseImpl;
import java.util.Arrays;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReactPackagesTest {

    @Test
    public void hostCreatesThePackagesModulesAndCallsTheirMethods() {
        ReactInstanceManager host = new ReactInstanceManager(RuntimeEnvironment.getApplication(),
                Arrays.asList(new RecPointPackage(), new SparkChainPackage()));
        host.createReactContext();
        assertEquals(Arrays.asList("RecPointModule", "SparkChainModule"),
                Arrays.asList(host.getNativeModules().keySet().toArray()));

        PromiseImpl version = new PromiseImpl(null);
        host.callMethod("RecPointModule", "getSDKVersion", Collections.emptyList(), version);
        assertEquals("1.0.0", version.getValue());

        PromiseImpl initialized = new PromiseImpl(null);
        host.callMethod("SparkChainModule", "isSDKInitialized", Collections.emptyList(), initialized);
        assertEquals(false, initialized.getValue());
        host.destroy();
    }
}
