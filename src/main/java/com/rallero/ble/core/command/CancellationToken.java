package com.rallero.ble.core.command;

import java.util.concurrent.CancellationException;

/**
 * Cancel flag of one command. cancel() sets it once, runs the listener and then interrupts the
 * thread registered as executing, which ends its blocking waits.
 */
public class CancellationToken {

    private volatile boolean mCanceled;
    private Runnable mOnCancelListener;
    private Thread mExecutingThread;

    public void cancel() {
        Runnable listener;
        synchronized (this) {
            if (mCanceled) return;
            mCanceled = true;
            listener = mOnCancelListener;
        }
        if (listener != null) {
            listener.run();
        }
        synchronized (this) {
            if (mExecutingThread != null) {
                mExecutingThread.interrupt();
            }
        }
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    public void throwIfCanceled() {
        if (mCanceled) {
            throw new CancellationException("Canceled");
        }
    }

    public synchronized void setExecutingThread(Thread thread) {
        mExecutingThread = thread;
    }

    public synchronized void setOnCancelListener(Runnable listener) {
        mOnCancelListener = listener;
    }
}
