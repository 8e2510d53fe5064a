package androidx.startup;

import android.content.Context;

import java.util.List;

/**
 * Stand-in for androidx.startup's Initializer (startup-runtime is served only as an AAR from
 * Google's repository): a component that is created at application start, after the initializers
 * it depends on.
 */
public interface Initializer<T> {

    T create(Context context);

    List<Class<? extends Initializer<?>>> dependencies();
}
