package com.facebook.react;

import android.app.Application;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's part of the React Native stand-in, in place of React Native's instance manager and
 * bridge: it creates the packages' native modules on one ReactApplicationContext, taking the
 * constants each module exports to JS, calls a module's {@link ReactMethod} by name with JS values
 * (null, Boolean, Number, String, Map, List), handing it a Promise as the last argument, and passes
 * every JS module call the modules make (events emitted through RCTDeviceEventEmitter) to a
 * listener.
 */
public class ReactInstanceManager {

    /** Receives each call a native module makes on a JS module, e.g. RCTDeviceEventEmitter.emit. */
    public interface JSModuleListener {
        void onCall(Class<? extends JavaScriptModule> module, String method, Object[] args);
    }

    private final Application mApplication;
    private final List<ReactPackage> mPackages;
    private final Map<String, NativeModule> mModules = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> mConstants = new LinkedHashMap<>();
    private ReactApplicationContext mContext;
    private volatile JSModuleListener mListener;

    public ReactInstanceManager(Application application, List<ReactPackage> packages) {
        mApplication = application;
        mPackages = packages;
    }

    public void setJSModuleListener(JSModuleListener listener) {
        mListener = listener;
    }

    /** Creates the context and every package's modules once; later calls return the same context. */
    public ReactApplicationContext createReactContext() {
        if (mContext == null) {
            mContext = new ReactApplicationContext(mApplication, this);
            for (ReactPackage reactPackage : mPackages) {
                for (NativeModule module : reactPackage.createNativeModules(mContext)) {
                    mModules.put(module.getName(), module);
                    Map<String, Object> constants = module instanceof ReactContextBaseJavaModule
                            ? ((ReactContextBaseJavaModule) module).getConstants() : null;
                    if (constants != null && !constants.isEmpty()) {
                        mConstants.put(module.getName(), constants);
                    }
                }
            }
        }
        return mContext;
    }

    public Map<String, NativeModule> getNativeModules() {
        return mModules;
    }

    /** The constants of each module that exports any, as JS reads them from the module. */
    public Map<String, Map<String, Object>> getConstants() {
        return mConstants;
    }

    public void onJSModuleCall(Class<? extends JavaScriptModule> module, String method, Object[] args) {
        JSModuleListener listener = mListener;
        if (listener != null) {
            listener.onCall(module, method, args);
        }
    }

    /**
     * Calls moduleName.methodName with the JS arguments; a method whose last parameter is a Promise
     * gets the given promise there. A wrong name, argument count or argument type throws
     * IllegalArgumentException before the method runs; what the method itself throws is passed on.
     * Returns whether the method took the promise.
     */
    public boolean callMethod(String moduleName, String methodName, List<?> jsArgs, Promise promise) {
        NativeModule module = mModules.get(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("No native module " + moduleName + "; modules: " + mModules.keySet());
        }
        Method method = null;
        for (Method m : module.getClass().getMethods()) {
            if (m.getName().equals(methodName) && m.isAnnotationPresent(ReactMethod.class)) {
                method = m;
            }
        }
        if (method == null) {
            throw new IllegalArgumentException("No @ReactMethod " + moduleName + "." + methodName);
        }
        Class<?>[] types = method.getParameterTypes();
        boolean takesPromise = types.length > 0 && types[types.length - 1] == Promise.class;
        int jsCount = takesPromise ? types.length - 1 : types.length;
        if (jsArgs.size() != jsCount) {
            throw new IllegalArgumentException(moduleName + "." + methodName + " takes " + jsCount
                    + " arguments, got " + jsArgs.size());
        }
        Object[] args = new Object[types.length];
        for (int i = 0; i < jsCount; i++) {
            args[i] = fromJS(jsArgs.get(i), types[i], i);
        }
        if (takesPromise) {
            args[jsCount] = promise;
        }
        try {
            method.invoke(module, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return takesPromise;
    }

    @SuppressWarnings("unchecked")
    private static Object fromJS(Object value, Class<?> type, int index) {
        if (value == null) {
            if (type.isPrimitive()) {
                throw new IllegalArgumentException("argument " + index + " must not be null");
            }
            return null;
        }
        if ((type == double.class || type == Double.class) && value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if ((type == int.class || type == Integer.class) && value instanceof Number) {
            return ((Number) value).intValue();
        }
        if ((type == boolean.class || type == Boolean.class) && value instanceof Boolean) {
            return value;
        }
        if (type == String.class && value instanceof String) {
            return value;
        }
        if (type == ReadableMap.class && value instanceof Map) {
            return Arguments.makeNativeMap((Map<String, Object>) value);
        }
        if (type == ReadableArray.class && value instanceof List) {
            return Arguments.makeNativeArray((List<Object>) value);
        }
        throw new IllegalArgumentException("argument " + index + " must be " + type.getSimpleName()
                + ", got " + value.getClass().getSimpleName());
    }

    /** Invalidates every module, as the host does when it tears the instance down. */
    public void destroy() {
        for (NativeModule module : new ArrayList<>(mModules.values())) {
            module.invalidate();
        }
        mModules.clear();
        if (mContext != null) {
            mContext.destroy();
            mContext = null;
        }
    }
}
