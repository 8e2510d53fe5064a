/*
 * Checks two private static helpers through reflection: the firmware CRC over a file, which must
 * agree between BleCmdManager and WsCmdManager, and the bind auth code built from a company code
 * and a device code.
 */
package com.rallero.ble;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class BleCmdManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Looks up a private static method by its exact parameter types and invokes it with a null
     * receiver.
     */
    private static Object call(Class<?> owner, String name, Class<?>[] types, Object... args) throws Exception {
        Method method = owner.getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(null, args);
    }

    @Test
    public void firmwareCrcIsCcittFalseInBothManagers() throws Exception {
        File firmware = tmp.newFile("fw.bin");
        Files.write(firmware.toPath(), "123456789".getBytes(StandardCharsets.US_ASCII));
        Class<?>[] types = {File.class};
        // 0x29B1 is the CRC-16/CCITT-FALSE check value for the ASCII digits 1 to 9; an empty file
        // leaves the initial value 0xFFFF unchanged.
        assertEquals(0x29B1, call(BleCmdManager.class, "calcFirmwareCRC", types, firmware));
        assertEquals(0x29B1, call(WsCmdManager.class, "calcFirmwareCRC", types, firmware));
        assertEquals(0xFFFF, call(BleCmdManager.class, "calcFirmwareCRC", types, tmp.newFile("empty.bin")));
    }

    @Test
    public void bindAuthCodeMixesCompanyAndDeviceCodes() throws Exception {
        Class<?>[] types = {String.class, String.class};
        // ('8' ^ 'B') * 17 + ('1' ^ 'A') * 7 = 122 * 17 + 112 * 7 = 2858 = 0x0B2A: high byte 11
        // gives 'B' and low byte 42 gives 'g'.
        assertEquals("Bg", call(BleCmdManager.class, "calculateAuthCodeFullMixed", types, "81", "AB"));
        // (56 ^ 57) * 17 + (49 ^ 48) * 7 = 24: high byte 0 gives '0', 24 gives 'O'
        assertEquals("0O", call(BleCmdManager.class, "calculateAuthCodeFullMixed", types, "81", "09"));
    }
}
