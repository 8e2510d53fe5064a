/*
 * Runs OlmUtil against a local OfflineMapServer serving tiles from a temporary folder. Licence and
 * merge requests without a valid signature are refused with HTTP 403 in the exception message. A
 * merge result built from tiles on disk is trimmed by getFileSizeAndZoom to a total size and an
 * ordered URI list. downLoadFile fetches those tiles, returning 0 on success and -1 for a tile the
 * server lacks. filterZoom is then checked on byte sizes alone.
 */
package com.yc.nadalsdk.utils.open;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.util.RsaUtils;

import com.google.gson.Gson;
import com.yc.nadalsdk.bean.OfflineMapAuthInfoAmapRequest;
import com.yc.nadalsdk.bean.OfflineMapDataAmapRequest;
import com.yc.nadalsdk.bean.OfflineMapResultAmap;
import com.yc.nadalsdk.bean.OlmFileBean;
import com.yc.nadalsdk.bean.RequestDownLoad;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import offlinemap.OfflineMapServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OlmUtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void licenceAndMergeAreRefusedAndAMergeResultsTilesAreSizedAndDownloaded() throws Exception {
        File tiles = folder.newFolder("tiles");
        try (OfflineMapServer server = new OfflineMapServer(tiles)) {
            OlmUtil olm = OlmUtil.getInstance();
            // The fixed host prefix of both endpoints is replaced with the local server's base
            // URL, so requests reach OfflineMapServer.
            olm.loginUrl = olm.loginUrl.replace("https://maps.example", server.baseUrl());
            olm.mergeUrl = olm.mergeUrl.replace("https://maps.example", server.baseUrl());
            // Points RsaUtils at the server's public key in place of the one it holds.
            RsaUtils.publicKey = server.publicKey();

            OfflineMapAuthInfoAmapRequest auth = new OfflineMapAuthInfoAmapRequest();
            auth.setMac("C0:FF:EE:00:00:01");
            // The refusal surfaces as a RuntimeException whose message includes the HTTP status.
            RuntimeException refused = assertThrows(RuntimeException.class, () -> olm.getAuthInfoFromServiceAamp(auth));
            assertTrue(refused.getMessage(), refused.getMessage().contains("HTTP 403"));

            // without a licence there is no issued sig, so the map data is refused too
            OfflineMapDataAmapRequest request = new OfflineMapDataAmapRequest();
            request.setMac("C0:FF:EE:00:00:01");
            request.setSig("made-up");
            request.setZoom("12,13,14,15,16");
            request.setCenter("0.001,-0.001");
            request.setRadius(50);
            RuntimeException mergeRefused = assertThrows(RuntimeException.class, () -> olm.getOfflineMapDataAmap(request));
            assertTrue(mergeRefused.getMessage(), mergeRefused.getMessage().contains("HTTP 403"));

            // a merge result with one tile a level, level z holding z*100 bytes
            List<String> uris = new ArrayList<>();
            // Tiles are written for zooms 12 to 16, each filled with its zoom value, so downloaded
            // content identifies the level it came from.
            List<Map<String, Object>> coords = new ArrayList<>();
            for (int zoom = 12; zoom <= 16; zoom++) {
                writeTile(tiles, zoom, tile(zoom));
                uris.add(server.baseUrl() + "/tiles/" + zoom + "/0/0");
                // Each level's size is zoom * 100, matching the tile file's byte count: 1200 for
                // zoom 12 up to 1600 for zoom 16.
                coords.add(Map.of("zoom", zoom, "x", 0, "y", 0, "size", zoom * 100));
            }
            // Serializing the maps and parsing them back builds OfflineMapResultAmap through its
            // JSON field names datas, uris and tileCoordList, without setters.
            OfflineMapResultAmap result = new Gson().fromJson(new Gson().toJson(
                    Map.of("datas", Map.of("uris", uris, "tileCoordList", coords))), OfflineMapResultAmap.class);

            // under 5 MiB the levels 15 and 14 are kept, in that order
            OlmFileBean file = olm.getFileSizeAndZoom(result, 1024 * 1024);
            // The size is the sum of the kept levels: 1500 + 1400 = 2900 bytes.
            assertEquals(1500 + 1400, file.getSize());
            RequestDownLoad download = new RequestDownLoad();
            // The path ends with a slash because downLoadFile appends the file name to it.
            download.setPath(folder.getRoot() + "/maps/");
            // URI 0 must return zoom 15's bytes and URI 1 zoom 14's, which checks the order of
            // getUris.
            for (int i = 0; i < 2; i++) {
                download.setUrl(file.getUris().get(i));
                download.setFileName("tile" + i);
                assertEquals(0, olm.downLoadFile(download));
                assertArrayEquals(tile(15 - i), Files.readAllBytes(new File(folder.getRoot(), "maps/tile" + i).toPath()));
            }
            download.setUrl(server.baseUrl() + "/tiles/9/0/0");
            // Zoom 9 was never written, so the server has no such tile and downLoadFile returns
            // -1.
            assertEquals(-1, olm.downLoadFile(download));
        }
        // mib is a long, so the size arithmetic is done in long; 2 * mib / 5 truncates 419430.4 to
        // 419430.
        long mib = 1024 * 1024;
        // filterZoom returns zoom levels as strings in the order it chose them.
        assertArrayEquals(new String[]{"15", "14", "12"},
                OlmUtil.getInstance().filterZoom(6 * mib, 0, 3 * mib, 3 * mib / 2, mib, 2 * mib / 5));
    }

    private static byte[] tile(int zoom) {
        byte[] bytes = new byte[zoom * 100];
        Arrays.fill(bytes, (byte) zoom);
        return bytes;
    }

    private static void writeTile(File root, int zoom, byte[] bytes) throws Exception {
        File file = new File(root, zoom + "/0/0");
        // Creates the zoom/0 directories so the file path matches the /tiles/zoom/0/0 URLs served
        // above.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
    }
}
