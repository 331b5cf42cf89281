package com.dramevex.pipe.http;

import com.dramevex.pipe.request.PipeParam;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared pool that sends pipe requests off the calling thread and hands each answer to the
 * request's response handler.
 */
public class AsyncHttpClient {
    private static AsyncHttpClient instance;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);

    public synchronized static AsyncHttpClient getInstance() {
        if (instance == null) {
            instance = new AsyncHttpClient();
        }
        return instance;
    }

    public void sendRequestPipe(final PipeParam param) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                ConnectHelper.connect(param);
                param.getResHandler().sendResponseMessageNew(param);
            }
        });
    }
}
