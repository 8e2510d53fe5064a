package com.fenrobex.point.host;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The program's start under Robolectric (host scope): Robolectric has created the Application the
 * manifest names; this does the rest of what Android and React Native do at launch, creating each
 * content provider the manifest declares and then the modules of the application's packages.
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
        ReactInstanceManager host = ((ReactApplication) app).getReactNativeHost().getReactInstanceManager();
        host.createReactContext();
        return host;
    }
}
