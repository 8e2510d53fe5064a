/*
 * Stores the application context as BleLib's Application during androidx.startup initialization;
 * it declares no dependencies, so nothing must run before it.
 */
package com.rallero.ble;

import androidx.startup.Initializer;

import android.app.Application;
import android.content.Context;

import java.util.Collections;
import java.util.List;

public class BleInitializer implements Initializer<Void> {
    @Override
    public Void create(Context context) {
        BleLib.setApplication((Application) context.getApplicationContext());
        return null;
    }

    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }
}
