/*
 * Counts down to a deadline on the elapsed-realtime clock, calling onTick about once per interval
 * and onFinish when the deadline passes. start sets the deadline and posts an immediate tick, and
 * each tick reschedules the next until the deadline or cancel. start, cancel and each tick all
 * lock the instance.
 */
package com.ralvizo.hejing.view;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public abstract class CountdownTimer {

    private static final int MSG_TICK = 1;
    private final long millisInFuture;
    private final long countDownInterval;
    private long finishTime;
    /**
     * Checked by each tick, so a tick already dispatched after cancel does nothing.
     */
    private boolean cancelled = false;

    public CountdownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public final synchronized void cancel() {
        cancelled = true;
        handler.removeMessages(MSG_TICK);
    }

    public final synchronized CountdownTimer start() {
        cancelled = false;
        if (millisInFuture <= 0) {
            onFinish();
        } else {
            finishTime = SystemClock.elapsedRealtime() + millisInFuture;
            handler.sendMessage(handler.obtainMessage(MSG_TICK));
        }
        return this;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so onTick and onFinish
     * run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            synchronized (CountdownTimer.this) {
                if (cancelled) {
                    return;
                }
                final long millisLeft = finishTime - SystemClock.elapsedRealtime();
                if (millisLeft <= 0) {
                    onFinish();
                } else if (millisLeft < countDownInterval) {
                    sendMessageDelayed(obtainMessage(MSG_TICK), millisLeft);
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);
                    long delay = lastTickStart + countDownInterval - SystemClock.elapsedRealtime();
                    while (delay < 0) delay += countDownInterval;
                    sendMessageDelayed(obtainMessage(MSG_TICK), delay);
                }
            }
        }
    };
}
