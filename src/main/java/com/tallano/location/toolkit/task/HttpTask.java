/*
 * Runs one HttpClient request on a shared cached thread pool and reports the result to an optional
 * TaskListener.
 */
package com.tallano.location.toolkit.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台线程发送请求，完成后回调{@link TaskListener}
 */
public class HttpTask implements Runnable {
    /**
     * A cached pool reuses idle threads and creates new ones as needed, so concurrent tasks don't
     * wait in a queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final int timeout;
    private final String userAgent;
    private final String method;
    private final String url;
    private final String body;
    private final boolean gzip;
    private final TaskListener listener;

    public HttpTask(int timeout, String userAgent, String method, String url, String body, boolean gzip,
                    TaskListener listener) {
        this.timeout = timeout;
        this.userAgent = userAgent;
        this.method = method;
        this.url = url;
        this.body = body;
        this.gzip = gzip;
        this.listener = listener;
    }

    public void execute() {
        EXECUTOR.execute(this);
    }

    @Override
    public void run() {
        HttpResponse response = HttpClient.request(url, method, timeout, body, gzip, userAgent);
        if (listener != null) {
            // Called on the pool thread, not the caller's thread; the original request body is
            // passed back alongside the reply.
            listener.onTaskComplete(response.code, body, response.jsonData);
        }
    }
}
