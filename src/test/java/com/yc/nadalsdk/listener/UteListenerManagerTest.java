/*
 * Checks that UteListenerManager.onNotify passes the Notify to the device-notify listener along
 * with the current BleUtils.deviceId, calling the listener on a thread other than the caller's.
 */
package com.yc.nadalsdk.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import ble.BleUtils;

import com.yc.nadalsdk.bean.Notify;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UteListenerManagerTest {

    @Test
    public void deliversANotifyWithTheDeviceIdOnItsOwnThread() throws Exception {
        CountDownLatch delivered = new CountDownLatch(1);
        // The lambda cannot assign captured locals, so results go into one-element arrays. The
        // latch's countDown and await make those writes visible to the test thread.
        String[] deviceId = new String[1];
        Notify[] received = new Notify[1];
        Thread[] thread = new Thread[1];
        // The static device id is read at delivery time, so it must be set before onNotify.
        BleUtils.deviceId = "C0:11:22:33:44:55";
        UteListenerManager.getInstance().setDeviceNotifyListener((id, notify) -> {
            deviceId[0] = id;
            received[0] = notify;
            thread[0] = Thread.currentThread();
            delivered.countDown();
        });
        Notify notify = new Notify(604, 1);

        UteListenerManager.getInstance().onNotify(notify);

        assertTrue(delivered.await(2, TimeUnit.SECONDS));
        assertEquals("C0:11:22:33:44:55", deviceId[0]);
        assertEquals(604, received[0].getType());
        // A different thread proves onNotify hands delivery off instead of calling the listener
        // inline.
        assertNotSame(Thread.currentThread(), thread[0]);
    }
}
