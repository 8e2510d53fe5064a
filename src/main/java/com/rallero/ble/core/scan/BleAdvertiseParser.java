/*
 * Turns an Android ScanRecord into a BleAdvertiseData. parse copies the plain fields first and
 * keeps only the first manufacturer-specific entry, decoding it as an iBeacon when its header and
 * length match. It then decodes every service-data entry keyed by the Eddystone UUID prefix, and
 * the last such entry wins. Eddystone bytes are read by frame type: UID bytes become hex ids, TLM
 * bytes become big-endian numbers, and URL bytes are expanded through decodeUrl. The class keeps
 * no state, so all methods are static and independent between calls.
 */
package com.rallero.ble.core.scan;

import android.bluetooth.le.ScanRecord;
import android.os.ParcelUuid;
import android.util.SparseArray;

import com.rallero.ble.core.Utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Map;

public class BleAdvertiseParser {

    /**
     * The four scheme prefixes are picked by the first URL byte in the order listed in decodeUrl's
     * schemes array, so index 0 is this one.
     */
    private static final String URL_SCHEME = "http://www.";
    private static final String URL_SCHEME_S = "https://www.";
    private static final String URL_SCHEME_NS = "http://";
    private static final String URL_SCHEME_S_NS = "https://";
    /**
     * The suffix expansions are indexed by their position in decodeUrl's codes array, not by the
     * order in which they are declared here.
     */
    private static final String URL_CODE = ".com/";
    private static final String URL_CODE_ORG = ".org/";
    private static final String URL_CODE_EDU = ".edu/";
    private static final String URL_CODE_NET = ".net/";
    private static final String URL_CODE_INFO = ".info/";
    private static final String URL_CODE_BIZ = ".biz/";
    private static final String URL_CODE_GOV = ".gov/";
    private static final String URL_CODE_COM = ".com";

    private static String decodeUrl(byte[] serviceDataBytes) {
        String[] schemes = new String[]{URL_SCHEME, URL_SCHEME_S, URL_SCHEME_NS, URL_SCHEME_S_NS};

        String[] codes = new String[]{URL_CODE, URL_CODE_ORG, URL_CODE_EDU, URL_CODE_NET,
                URL_CODE_INFO, URL_CODE_BIZ, URL_CODE_GOV, URL_CODE_COM,
                ".org", ".edu", ".net", ".info", ".biz", ".gov"};

        // An empty URL body yields null instead of an empty string.
        if (serviceDataBytes.length == 0) {
            return null;
        }

        // Get scheme prefix
        int schemeByte = serviceDataBytes[0] & 0xFF;
        // A scheme byte of 4 or more adds no prefix, and decoding continues with the body.
        StringBuilder sb = new StringBuilder();
        if (schemeByte < schemes.length) {
            sb.append(schemes[schemeByte]);
        }

        // Get body of url
        for (int i = 1; i < serviceDataBytes.length; i++) {
            int unsignedByte = serviceDataBytes[i] & 0xFF;
            if (unsignedByte < codes.length) {
                sb.append(codes[unsignedByte]);
            } else {
                sb.append((char) unsignedByte);
            }
        }

        return sb.toString();
    }

    private static boolean isIBeacon(byte[] manufacturerData) {
        // The caller checks that the array has at least 23 bytes first, so both indexes exist
        // here.
        return manufacturerData[0] == 0x02 && manufacturerData[1] == 0x15;
    }

    public static BleAdvertiseData parse(ScanRecord scanResult) {
        if (scanResult == null) {
            return null;
        }

        BleAdvertiseData bleAdvertiseData = new BleAdvertiseData();
        // The name, UUIDs, service data and raw bytes are stored as returned by ScanRecord, with
        // no copying or filtering.
        bleAdvertiseData.setDeviceName(scanResult.getDeviceName());
        bleAdvertiseData.setServiceUuids(scanResult.getServiceUuids());
        bleAdvertiseData.setServiceData(scanResult.getServiceData());
        bleAdvertiseData.setRawData(scanResult.getBytes());

        SparseArray<byte[]> manufacturerData = scanResult.getManufacturerSpecificData();

        if (manufacturerData != null && manufacturerData.size() > 0) {
            // Only index 0 of the sparse array is used, so a record with several manufacturer
            // entries keeps just the one with the lowest key.
            int manufacturerId = manufacturerData.keyAt(0);
            byte[] manufacturerDataBytes = manufacturerData.valueAt(0);
            bleAdvertiseData.setManufacturerId(manufacturerId);
            bleAdvertiseData.setManufacturerData(manufacturerDataBytes);

            // The 23-byte minimum equals what parseIBeacon reads: 2 header bytes, a 16-byte UUID,
            // 2 bytes each for major and minor, and 1 tx byte.
            if (manufacturerDataBytes != null && manufacturerDataBytes.length >= 23 && isIBeacon(manufacturerDataBytes)) {
                IBeaconData iBeaconData = parseIBeacon(manufacturerDataBytes);
                bleAdvertiseData.setIBeaconData(iBeaconData);
            }
        }

        if (scanResult.getServiceData() != null) {
            for (Map.Entry<ParcelUuid, byte[]> entry : scanResult.getServiceData().entrySet()) {
                // Matching on the lowercase string prefix of each UUID means every matching entry
                // is parsed, and each one overwrites the previous Eddystone result.
                if (entry.getKey().getUuid().toString().startsWith("0000feaa")) {
                    bleAdvertiseData.setEddystoneData(parseEddystone(entry.getValue()));
                }
            }
        }

        return bleAdvertiseData;
    }

    private static EddystoneData parseEddystone(byte[] serviceDataBytes) {
        if (serviceDataBytes == null || serviceDataBytes.length < 2) {
            return null;
        }

        // 第一个字节判断帧类型
        int frameType = serviceDataBytes[0] & 0xFF;
        // Byte 1 is skipped by every branch, so field offsets start at 2.
        switch (frameType) {
            case 0x00:
                // UID Frame
                if (serviceDataBytes.length < 18) {
                    return null;
                }
                // A UID frame needs 18 bytes: a 10-byte namespace at bytes 2 to 11 and a 6-byte
                // instance at bytes 12 to 17, both stored as hex strings.
                EddystoneData uidEddystoneData = new EddystoneData(EddystoneData.FrameType.UID);
                byte[] namespaceBytes = Arrays.copyOfRange(serviceDataBytes, 2, 12);
                byte[] instanceBytes = Arrays.copyOfRange(serviceDataBytes, 12, 18);
                uidEddystoneData.setNamespaceId(Utils.hexByteToHexString(namespaceBytes));
                uidEddystoneData.setInstanceId(Utils.hexByteToHexString(instanceBytes));
                return uidEddystoneData;
            case 0x10:
                // URL Frame
                EddystoneData urlEddystoneData = new EddystoneData(EddystoneData.FrameType.URL);
                // Everything after the first two bytes is passed to decodeUrl, so byte 2 is the
                // scheme byte. A frame of exactly 2 bytes gives an empty body and a null url.
                byte[] urlBytes = Arrays.copyOfRange(serviceDataBytes, 2, serviceDataBytes.length);
                urlEddystoneData.setUrl(decodeUrl(urlBytes));
                return urlEddystoneData;
            case 0x20:
                // TLM Frame
                if (serviceDataBytes.length < 14) {
                    return null;
                }
                // A TLM frame needs 14 bytes. The voltage is read from bytes 2 to 3, the
                // temperature from 4 to 5, the advertisement count from 6 to 9 and the uptime from
                // 10 to 13, all big-endian.
                EddystoneData tlmEddystoneData = new EddystoneData(EddystoneData.FrameType.TLM);
                // Bytes 0x0B 0xB8 give 3000, which becomes 3.0 after the division by 1000 below.
                int voltage = ((serviceDataBytes[2] & 0xFF) << 8) | (serviceDataBytes[3] & 0xFF);
                // Fixed point with 8 bits of fraction: the integer byte is added signed and the
                // fraction byte unsigned. For example, 0x19 0x80 gives 25 + 128/256 = 25.5.
                float temperature = serviceDataBytes[4] + (serviceDataBytes[5] & 0xFF) / 256.0f;
                // Masking with 0xFFL before shifting keeps the top byte from sign-extending, so
                // the count covers 0 to 4294967295.
                long advCount = ((serviceDataBytes[6] & 0xFFL) << 24) |
                        ((serviceDataBytes[7] & 0xFFL) << 16) |
                        ((serviceDataBytes[8] & 0xFFL) << 8) |
                        (serviceDataBytes[9] & 0xFFL);
                long uptime = ((serviceDataBytes[10] & 0xFFL) << 24) |
                        ((serviceDataBytes[11] & 0xFFL) << 16) |
                        ((serviceDataBytes[12] & 0xFFL) << 8) |
                        (serviceDataBytes[13] & 0xFFL);
                tlmEddystoneData.setBatteryVoltage(voltage / 1000.0f);
                tlmEddystoneData.setTemperature(temperature);
                tlmEddystoneData.setAdvCount(advCount);
                tlmEddystoneData.setUptime(uptime);
                return tlmEddystoneData;
            // Any other frame type returns an object with only its type set, not null.
            default:
                return new EddystoneData(EddystoneData.FrameType.UNKNOWN);
        }
    }

    private static IBeaconData parseIBeacon(byte[] manufacturerData) {
        // The buffer reads from index 0, and each get advances its position in the order of the
        // iBeacon layout.
        ByteBuffer buffer = ByteBuffer.wrap(manufacturerData).order(ByteOrder.BIG_ENDIAN);
        buffer.get(); // iBeacon type (0x02)
        buffer.get(); // remaining length (0x15)
        byte[] uuidBytes = new byte[16];
        buffer.get(uuidBytes);
        String uuid = Utils.hexByteToHexString(uuidBytes);
        // Masking makes major and minor unsigned, so 0xFFFF reads as 65535 and not -1.
        int major = buffer.getShort() & 0xFFFF;
        int minor = buffer.getShort() & 0xFFFF;
        // The tx value is kept as a signed byte.
        byte txPower = buffer.get();
        return new IBeaconData(uuid, major, minor, txPower);
    }
}
