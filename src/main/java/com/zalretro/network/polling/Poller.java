/*
 * Singleton that waits in the background until a WebSocketManager reports it is connected, or
 * until a timeout passes. schedule submits a PollTask to a single worker thread; the task
 * registers as an Observer on the manager, then checks isReady, sleeping up to 50 ms between
 * checks or waking early when the manager's Observable notifies. Afterwards it removes itself and
 * posts onConditionMet or onTimeout through a Handler made on the thread that created the task.
 * Tasks run one at a time in submission order, and an interrupted task reports nothing.
 */
package com.zalretro.network.polling;

import android.os.Handler;

import com.zalretro.network.WebSocketManager;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Describes an asynchronous operation handler.
 */
public class Poller {
    private static final Poller instance = new Poller();

    public static Poller getInstance() {
        return instance;
    }

    private final ExecutorService executor;

    private Poller() {
        // One thread means a second scheduled poll starts only after the first has finished.
        executor = Executors.newFixedThreadPool(1);
    }

    /**
     * Both callbacks default to doing nothing, so subclasses override only what they need.
     */
    public abstract static class PollCallback {
        public void onConditionMet() {}
        public void onTimeout() {}
    }

    /**
     * Cancelling the returned Future with interruption stops the wait and suppresses both
     * callbacks.
     */
    public final Future schedule(int timeout, WebSocketManager manager, PollCallback callback) {
        return executor.submit(new PollTask(timeout, manager, callback));
    }

    /**
     * attach, isReady and detach are the points where the observed source and the readiness
     * condition are defined.
     */
    protected void attach(PollTask task, WebSocketManager manager) {
        manager.getObservable().addObserver(task);
    }
    protected boolean isReady(WebSocketManager manager) {
        return manager.isConnected();
    }
    protected void detach(PollTask task, WebSocketManager manager) {
        manager.getObservable().deleteObserver(task);
    }

    public final class PollTask implements Runnable, Observer {
        private final Handler handler;
        private final WebSocketManager manager;
        private int timeoutMillis;
        private long startTime;
        private final PollCallback callback;

        public PollTask(int timeoutMillis, WebSocketManager manager, PollCallback callback) {
            this.manager = manager;
            this.timeoutMillis = timeoutMillis;
            this.callback = callback;
            // new Handler() binds to the Looper of the thread calling schedule, so callbacks
            // return to that thread; that thread must have a Looper or the constructor throws.
            handler = new Handler();
        }

        @Override
        public void run() {
            // Stays true unless the condition is seen as met before the deadline.
            boolean timedOut = true;
            boolean interrupted = false;
            // Observing starts before the first check so changes during the loop can wake the wait
            // early.
            attach(this, manager);
            startTime = System.currentTimeMillis();
            do {
                if (isReady(manager)) {
                    timedOut = false;
                    break;
                }
                try {
                    synchronized (this) {
                        // The 50 ms bound limits the delay when a notification arrives while the
                        // task is not waiting and is therefore lost.
                        wait(50);
                    }
                } catch (InterruptedException e) {
                    interrupted = true;
                    break;
                }
            } while (System.currentTimeMillis() - startTime <= timeoutMillis);
            // The task always removes itself as an observer, whatever the outcome.
            detach(this, manager);
            // On interrupt neither callback is posted.
            if (!interrupted) {
                if (timedOut)
                    notifyTimeout();
                else
                    notifySuccess();
            }
        }

        /**
         * notify requires holding the task's monitor, hence synchronized; it wakes the wait(50) in
         * run.
         */
        public final synchronized void wakeUp() {
            notify();
        }

        @Override
        public synchronized void update(Observable o, Object arg) {
            wakeUp();
        }

        private void notifySuccess() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null)
                        callback.onConditionMet();
                }
            });
        }

        private void notifyTimeout() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null)
                        callback.onTimeout();
                }
            });
        }
    }
}
