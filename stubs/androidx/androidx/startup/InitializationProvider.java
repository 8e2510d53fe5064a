package androidx.startup;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for androidx.startup's InitializationProvider (startup-runtime is served only as an AAR
 * from Google's repository): created at launch, it runs every Initializer its manifest meta-data
 * names with the value "androidx.startup", each after its dependencies and each once.
 */
public final class InitializationProvider extends ContentProvider {

    private final Set<Class<?>> initialized = new HashSet<>();

    @Override
    public boolean onCreate() {
        Context context = getContext();
        try {
            Bundle metaData = context.getPackageManager().getProviderInfo(
                    new ComponentName(context, InitializationProvider.class), PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                for (String key : metaData.keySet()) {
                    if ("androidx.startup".equals(metaData.getString(key))) {
                        initialize(Class.forName(key), context);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
            throw new IllegalStateException("androidx.startup: " + e.getMessage(), e);
        }
        return true;
    }

    private void initialize(Class<?> type, Context context) throws ReflectiveOperationException {
        // A dependency cycle passes silently here, because a class is marked before its
        // dependencies run, so the initializer that closes the cycle is created before the one it
        // depends on; androidx.startup instead fails with an exception that reports the cycle.
        if (!initialized.add(type)) {
            return;
        }
        Initializer<?> initializer = (Initializer<?>) type.getDeclaredConstructor().newInstance();
        for (Class<? extends Initializer<?>> dependency : initializer.dependencies()) {
            initialize(dependency, context);
        }
        initializer.create(context);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        throw new IllegalStateException("Not allowed.");
    }

    @Override
    public String getType(Uri uri) {
        throw new IllegalStateException("Not allowed.");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new IllegalStateException("Not allowed.");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new IllegalStateException("Not allowed.");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new IllegalStateException("Not allowed.");
    }
}
