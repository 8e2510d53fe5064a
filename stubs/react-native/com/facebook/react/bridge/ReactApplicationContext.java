package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;
import com.facebook.react.ReactInstanceManager;
import java.lang.reflect.Proxy;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for React Native's ReactApplicationContext: the application context the modules get,
 * whose JS modules hand their calls to the host and whose JS queue is one thread of its own.
 */
public class ReactApplicationContext extends ContextWrapper {

    private final ReactInstanceManager mHost;
    private final ExecutorService mJSQueue = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "mqt_js");
        thread.setDaemon(true);
        return thread;
    });
    private volatile boolean mActive = true;

    public ReactApplicationContext(Context context, ReactInstanceManager host) {
        super(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        mHost = host;
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        // No call reaches JavaScript in this stub: every method not declared by Object goes to the
        // host's onJSModuleCall and returns null, where React Native queues the call for the JS
        // runtime.
        return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(this, args);
                    }
                    mHost.onJSModuleCall(jsInterface, method.getName(), args);
                    return null;
                }));
    }

    public void runOnJSQueueThread(Runnable runnable) {
        mJSQueue.execute(runnable);
    }

    public boolean hasActiveCatalystInstance() {
        return mActive;
    }

    public void destroy() {
        mActive = false;
        mJSQueue.shutdownNow();
    }
}
