/*
 * Countdown timer that runs its onTick and onFinish callbacks on a handler thread of its own.
 * start records an end time on the elapsed-realtime clock and posts message 1. Each message then
 * either finishes or ticks and schedules the next message. Callbacks run while holding the timer's
 * monitor, the same lock that start and cancel use, so a cancel either comes before a tick or
 * waits until the tick finishes.
 */
package app.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;

public abstract class UteCountDownTimer {
    public final long millisInFuture;
    public final long countDownInterval;
    public long endTime;
    /**
     * Checked inside the locked handler, so a message already queued when cancel runs does
     * nothing.
     */
    public boolean cancelled = false;
    public Handler handler = null;

    public UteCountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
        initHandler();
    }

    public final synchronized  void cancel() {
        cancelled = true;
        // Remove any pending messages
        handler.removeMessages(1);
    }
    public final void initHandler(){
        HandlerThread handlerThread = new HandlerThread("UteCountDownTimerThread");
        handlerThread.start();

        handler = new Handler(handlerThread.getLooper()){
            @Override
            public void handleMessage(Message msg) {
                synchronized (UteCountDownTimer.this){
                    if (cancelled) {
                        return;
                    }

                    final long millisLeft = endTime - SystemClock.elapsedRealtime();

                    if (millisLeft <= 0) {
                        onFinish();
                    } else {
                        long lastTickStart = SystemClock.elapsedRealtime();
                        onTick(millisLeft);

                        long delay = 0;
                        long lastTickDuration = SystemClock.elapsedRealtime() - lastTickStart;
                        long delayToFixTickDuration = 0;
                        // Near the end, the next message is timed for the finish instant instead
                        // of a full interval. Otherwise the time the tick took is subtracted, and
                        // an overrun adds whole intervals until the delay is non-negative,
                        // skipping missed ticks. Example: interval 1000 and a tick that took 2300
                        // ms give -1300, then -300, then 700.
                        if (countDownInterval > millisLeft) {
                            delay = millisLeft - lastTickDuration;
                            if (delay < 0) {
                                delay = 0;
                            }
                        } else {
                            delayToFixTickDuration = countDownInterval - lastTickDuration;
                            while (delayToFixTickDuration < 0) {
                                delayToFixTickDuration += countDownInterval;
                            }
                            delay = delayToFixTickDuration;
                        }

                        sendMessageDelayed(obtainMessage(1), delay);
                    }
                }
            }
        };
    }

    public abstract void onTick(long millisUntilFinished);
    public abstract void onFinish();

    public synchronized final UteCountDownTimer start() {
        cancelled = false;
        // A duration of zero or less calls onFinish at once on the caller's thread, with no ticks.
        if (millisInFuture <= 0) {
            onFinish();
            return this;
        }
        endTime = SystemClock.elapsedRealtime() + millisInFuture;
        handler.removeMessages(1);
        handler.sendMessage(handler.obtainMessage(1));
        return this;
    }
}
