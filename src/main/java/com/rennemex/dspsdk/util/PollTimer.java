/*
 * Polls a StopCondition on a background Timer, first after delay and then every period
 * milliseconds, and stops once the condition returns true. Only one polling run is active at a
 * time, because schedule cancels any previous timer and task before starting a new one.
 */
package com.rennemex.dspsdk.util;

import java.util.Timer;
import java.util.TimerTask;

public class PollTimer {
    private TimerTask task;
    private Timer timer;
    private StopCondition condition;
    public interface StopCondition{
        boolean shouldStop();
    }
    public PollTimer() {
    }
    public synchronized void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }
    public synchronized void schedule(StopCondition condition,long delay,long period){
        this.condition = condition;
        cancelTimer();
        // true makes the timer thread a daemon, so it does not keep the process alive.
        timer = new Timer(true);
        final Timer ownTimer = timer;
        final StopCondition ownCondition = condition;
        task = new TimerTask() {
            @Override
            public void run() {
                // When the condition holds, this run cancels its own timer and task. It clears the
                // shared fields only if they still belong to this run, so a newer schedule call is
                // not undone.
                if (ownCondition.shouldStop()) {
                    ownTimer.cancel();
                    cancel();
                    synchronized (PollTimer.this) {
                        if (timer == ownTimer) {
                            timer = null;
                            task = null;
                        }
                    }
                }
            }
        };
        if (timer != null && task != null) {
            timer.schedule(task, delay, period);
        }
    }
}
