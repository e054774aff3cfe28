// Part of the LeanCloud stand-in: runs *InBackground work on a small executor and delivers the
// result once on the main thread.
package com.avos.avoscloud;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

abstract class AVTask<R> {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "avoscloud");
            t.setDaemon(true);
            return t;
        }
    });

    /** The work, off the main thread. */
    abstract R run() throws AVException;

    /** The answer, on the main thread. */
    abstract void deliver(R result, AVException e);

    final void start() {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                R result = null;
                AVException error = null;
                try {
                    result = AVTask.this.run();
                } catch (AVException e) {
                    error = e;
                } catch (RuntimeException e) {
                    error = new AVException(String.valueOf(e.getMessage()), e);
                }
                final R r = result;
                final AVException err = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(r, err);
                    }
                });
            }
        });
    }

    /** Saves in the background and answers a SaveCallback (may be null). */
    static void saveObject(final AVObject object, final SaveCallback callback) {
        new AVTask<Void>() {
            @Override
            Void run() throws AVException {
                object.save();
                return null;
            }

            @Override
            void deliver(Void result, AVException e) {
                if (callback != null) callback.done(e);
            }
        }.start();
    }
}
