/*
 * Connects a remote device over SPP through BluetoothHelper under Robolectric and expects the SPP
 * listener to see states 1 then 2. A fragment is then sent through TransportManager on its
 * executor and read back from the shadow socket's output sink. After close, the helper reports
 * disconnected, sending returns false and the listener's third state is 0.
 */
package app.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.yc.nadalsdk.listener.UteListenerManager;

import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;

import transport.TransportManager;

@RunWith(RobolectricTestRunner.class)
public class BluetoothHelperTest {

    @Test
    public void connectsTheSppSocketSendsThroughTransportManagerAndCloses() throws Exception {
        List<Integer> states = new CopyOnWriteArrayList<>();
        // The list allows appends from the connecting thread while the test thread reads it.
        UteListenerManager.getInstance().setSppConnectStateListener(states::add);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        BluetoothHelper helper = BluetoothHelper.getInstance();

        helper.connect(device);
        long end = System.currentTimeMillis() + 2000;
        // Connecting completes asynchronously, so the test polls for up to 2 s until state 2 shows
        // up.
        while (!states.contains(2) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(List.of(1, 2), states);
        assertTrue(helper.isConnected());

        byte[] fragment = {(byte) 0xFC, 0, 1, 2};
        // The send runs on TransportManager's own executor, and the future must yield true within
        // 2 s.
        assertTrue(TransportManager.getInstance().getExecutor()
                .submit(() -> TransportManager.getInstance().sendBytes(fragment)).get(2, TimeUnit.SECONDS));
        // Robolectric's shadow socket keeps written bytes in a sink stream, so exactly the four
        // fragment bytes can be read back.
        InputStream sink = ((ShadowBluetoothSocket) Shadow.extract(helper.socket)).getOutputStreamSink();
        byte[] read = new byte[4];
        assertEquals(4, sink.read(read));
        assertArrayEquals(fragment, read);

        helper.close();
        assertFalse(helper.isConnected());
        // Once closed, the same send returns false.
        assertFalse(TransportManager.getInstance().sendBytes(fragment));
        assertEquals(0, (int) states.get(2));
    }
}
