// Stand-in for xUtils 2's HttpUtils (not served by any registry): starts real requests and
// downloads (java.net.URLConnection, see HttpHandler) on one pool shared by all instances;
// UI_TOP requests jump the queue.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.task.Priority;

import java.io.File;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpUtils {
    private static final int DEFAULT_POOL_SIZE = 3;
    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(DEFAULT_POOL_SIZE,
            DEFAULT_POOL_SIZE, 30, TimeUnit.SECONDS, new TaskQueue(), new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "HttpUtils");
                    t.setDaemon(true);
                    return t;
                }
            });

    static {
        EXECUTOR.allowCoreThreadTimeOut(true);
    }

    private int timeout = 15 * 1000;
    private long currentCacheExpiry;

    public HttpUtils() {
    }

    public HttpUtils(int connTimeout) {
        this.timeout = connTimeout;
    }

    /** Number of requests run at once (shared by all instances). */
    public HttpUtils configRequestThreadPoolSize(int threadPoolSize) {
        synchronized (EXECUTOR) {
            if (threadPoolSize > 0 && threadPoolSize != EXECUTOR.getCorePoolSize()) {
                if (threadPoolSize > EXECUTOR.getMaximumPoolSize()) {
                    EXECUTOR.setMaximumPoolSize(threadPoolSize);
                    EXECUTOR.setCorePoolSize(threadPoolSize);
                } else {
                    EXECUTOR.setCorePoolSize(threadPoolSize);
                    EXECUTOR.setMaximumPoolSize(threadPoolSize);
                }
            }
        }
        return this;
    }

    /** How long this client reuses a GET response for the same URL. */
    public HttpUtils configCurrentHttpCacheExpiry(long currRequestExpiry) {
        this.currentCacheExpiry = currRequestExpiry;
        return this;
    }

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
            RequestCallBack<T> callBack) {
        HttpHandler<T> handler = new HttpHandler<T>(method, url, params, null, false, false, timeout,
                currentCacheExpiry, callBack);
        EXECUTOR.execute(new Task(handler, params != null && params.getPriority() == Priority.UI_TOP));
        return handler;
    }

    public HttpHandler<File> download(String url, String target, RequestCallBack<File> callback) {
        return download(url, target, false, false, callback);
    }

    public HttpHandler<File> download(String url, String target, boolean autoResume,
            boolean autoRename, RequestCallBack<File> callback) {
        HttpHandler<File> handler = new HttpHandler<File>(HttpRequest.HttpMethod.GET, url, null, target,
                autoResume, autoRename, timeout, 0, callback);
        EXECUTOR.execute(new Task(handler, false));
        return handler;
    }

    private static final class Task implements Runnable {
        final Runnable handler;
        final boolean top;

        Task(Runnable handler, boolean top) {
            this.handler = handler;
            this.top = top;
        }

        @Override
        public void run() {
            handler.run();
        }
    }

    /** FIFO queue in which UI_TOP tasks go to the front. */
    private static final class TaskQueue extends LinkedBlockingDeque<Runnable> {
        @Override
        public boolean offer(Runnable r) {
            // Only UI_TOP tasks are moved ahead here; every other priority, downloads included,
            // runs in arrival order. xUtils instead orders its queue by each Priority level.
            return r instanceof Task && ((Task) r).top ? offerFirst(r) : offerLast(r);
        }
    }
}
