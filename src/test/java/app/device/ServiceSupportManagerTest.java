/*
 * Asks ServiceSupportManager about services 1, 5 and 60 and expects one mark per service in the
 * same order: 1, 0 and 1, so only service 5 is unsupported.
 */
package app.device;

import static org.junit.Assert.assertEquals;

import com.yc.nadalsdk.bean.Response;

import java.util.Arrays;

import org.junit.Test;

public class ServiceSupportManagerTest {

    @Test
    public void aServiceIsSupportedWhenTheCommandTableHasItsSet() {
        Response response = ServiceSupportManager.getInstance().querySupportServiceList(Arrays.asList(1, 5, 60));
        assertEquals(100000, response.getCode());
        assertEquals(Arrays.asList(1, 0, 1), response.getData());
    }
}
