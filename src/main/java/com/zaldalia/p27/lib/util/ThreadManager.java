/*
 * Runs one Run task on a single background thread and waits for its value, with an optional limit
 * in milliseconds. onRun wraps the task in a FutureTask kept in receiveFuture, so cancel can
 * interrupt it from another thread while onRun blocks. The executor is shut down and cleared after
 * the wait, so an instance's executor serves one onRun call.
 */
package com.zaldalia.p27.lib.util;

import com.zaldalia.p27.lib.Interface.Run;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ThreadManager {
    private FutureTask receiveFuture;
    private ExecutorService receiveExecutor = Executors.newSingleThreadExecutor();
    private String TAG = "ThreadManager";

    public void cancel() {
        if (receiveFuture != null)
            receiveFuture.cancel(true);
    }

    public <T> T onRun(final Run<T> runnable, int outTime) throws TimeoutException {
        receiveFuture = new FutureTask<>(new Callable<T>() {
            @Override
            public T call() {
                return runnable.run();
            }
        });

        T messge = null;
        receiveExecutor.execute(receiveFuture);
        try {
            DCCharUtils.showLogD(TAG, "outTime-------" + outTime);
            // outTime 0 waits without limit; otherwise, e.g. 5000, the wait lasts five seconds and
            // a TimeoutException reaches the caller after the finally block runs, without
            // cancelling the task.
            if (outTime != 0) {
                messge = (T) receiveFuture.get(outTime, TimeUnit.MILLISECONDS);// 获取下传信息，返回结果
            } else {
                messge = (T) receiveFuture.get();
            }
        } catch (InterruptedException e) {
            // An interrupted wait cancels the task, restores the interrupt flag and returns null.
            receiveFuture.cancel(true);
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            receiveFuture.cancel(true);
            // The task's failure reaches the caller, not a null that reads like a result.
            throw new RuntimeException(e.getCause());
        } finally {
            receiveExecutor.shutdown();// 关闭线程池
            receiveExecutor = null;
            System.gc();
        }
        return messge;
    }

}
