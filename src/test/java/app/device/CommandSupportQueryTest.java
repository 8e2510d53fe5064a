/*
 * Checks CommandSupportQuery's per-command marks. For each command of the requested service, the
 * reply holds 1 if supported and 0 if not, in request order. A feature bit in the static
 * DeviceModeJX.functions[2] changes the answer, so each test resets it afterwards.
 */
package app.device;

import static org.junit.Assert.assertEquals;

import com.yc.nadalsdk.bean.Response;
import com.yc.nadalsdk.bean.SupportCommand;
import com.yc.nadalsdk.bean.SupportCommandRequest;
import com.yc.nadalsdk.ble.open.DeviceModeJX;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class CommandSupportQueryTest {

    @After
    public void clearFeatureBits() {
        // functions is static and outlives a test; leaving bit 14 set would change later results.
        DeviceModeJX.functions[2] = 0;
    }

    private List<Integer> marks(int serviceId, Integer... commands) {
        SupportCommandRequest request = new SupportCommandRequest();
        request.setCommandSetList(Arrays.asList(new SupportCommandRequest.CommandSet(serviceId, Arrays.asList(commands))));
        Response response = CommandSupportQuery.getInstance().querySupport(request);
        assertEquals(100000, response.getCode());
        // Each call sends a single command set, so only the first result list is read.
        return ((SupportCommand) response.getData()).getCommandSetResultList().get(0).getCommandList();
    }

    @Test
    public void marksEachCommandOfAKnownServiceAndNoneOfAnUnknownOne() {
        // Service 39 supports commands 1 and 1002 but not 6; the unknown service 99 gets 0 for
        // every command.
        assertEquals(Arrays.asList(1, 0, 1), marks(39, 1, 6, 1002));
        assertEquals(Arrays.asList(0, 0), marks(99, 1, 2));
    }

    @Test
    public void featureBitFourteenAddsCommands41And42OfService1() {
        assertEquals(Arrays.asList(0, 0, 1), marks(1, 41, 42, 49));
        // Setting bit 14 (value 16384) makes commands 41 and 42 of service 1 supported; 49 is
        // supported either way.
        DeviceModeJX.functions[2] = 1 << 14;
        assertEquals(Arrays.asList(1, 1, 1), marks(1, 41, 42, 49));
    }
}
