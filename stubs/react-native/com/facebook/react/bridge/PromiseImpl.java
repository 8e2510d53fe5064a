package com.facebook.react.bridge;

/**
 * The host's Promise (React Native stand-in): records the first resolve or reject and tells the
 * listener; a later settle is ignored, as on the JS side.
 */
public class PromiseImpl implements Promise {

    /** Told once, with value set on resolve, or code and message on reject. */
    public interface Listener {
        void onSettled(PromiseImpl promise);
    }

    private final Listener mListener;
    private volatile boolean mSettled;
    private boolean mResolved;
    private Object mValue;
    private String mCode;
    private String mMessage;

    public PromiseImpl(Listener listener) {
        mListener = listener;
    }

    public boolean isSettled() {
        return mSettled;
    }

    public boolean isResolved() {
        return mResolved;
    }

    public Object getValue() {
        return mValue;
    }

    public String getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    @Override
    public void resolve(Object value) {
        settle(true, value, null, null);
    }

    @Override
    public void reject(String code, String message) {
        settle(false, null, code, message);
    }

    @Override
    public void reject(String code, String message, Throwable throwable) {
        settle(false, null, code, message);
    }

    private void settle(boolean resolved, Object value, String code, String message) {
        synchronized (this) {
            if (mSettled) {
                return;
            }
            mResolved = resolved;
            mValue = value;
            mCode = code;
            mMessage = message;
            mSettled = true;
        }
        if (mListener != null) {
            mListener.onSettled(this);
        }
    }
}
