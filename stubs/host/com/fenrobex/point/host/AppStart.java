package com.fenrobex.point.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.media.AudioRecord;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The program's start under Robolectric (host scope): Robolectric has created the Application the
 * manifest names; this does the rest of what Android and React Native do at launch, creating each
 * content provider the manifest declares and then the modules of the application's packages.
 * As the phone it grants the microphone, whose AudioRecord shadow gives silence at the pace of
 * the recorder's format, and its media player plays a file the app wrote for the duration that
 * Debian's ffprobe reads from it.
 */
public final class AppStart {

    private AppStart() {
    }

    @SuppressWarnings("unchecked")
    public static ReactInstanceManager boot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA);
        if (info.providers != null) {
            for (ProviderInfo provider : info.providers) {
                Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
            }
        }
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    Thread.sleep(sizeInBytes * 1000L / record.getSampleRate() / record.getFormat().getFrameSizeInBytes());
                } catch (InterruptedException e) {
                    return AudioRecord.ERROR_DEAD_OBJECT;
                }
                return sizeInBytes;
            }
        });
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try (Stream<Path> files = Files.walk(app.getDataDir().toPath())) {
                return files.filter(file -> DataSource.toDataSource(file.toString()).equals(source))
                        .findFirst().map(AppStart::probe).orElse(null);
            } catch (IOException e) {
                return null;
            }
        });
        ReactInstanceManager host = ((ReactApplication) app).getReactNativeHost().getReactInstanceManager();
        host.createReactContext();
        return host;
    }

    /** The media's duration as ffprobe reads it, or null when ffprobe can't read the file. */
    private static ShadowMediaPlayer.MediaInfo probe(Path file) {
        try {
            Process ffprobe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "csv=p=0", file.toString()).redirectErrorStream(true).start();
            String duration = new String(ffprobe.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
            return ffprobe.waitFor() == 0 ? new ShadowMediaPlayer.MediaInfo((int) (Double.parseDouble(duration) * 1000), 0) : null;
        } catch (IOException | InterruptedException | NumberFormatException e) {
            return null;
        }
    }
}
