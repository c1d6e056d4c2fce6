/*
 * Runs database work on one lazily started background HandlerThread so callers never block the UI
 * thread. execute, enqueue and executeSql each go through isQueueFull, which admits a task only
 * while the shared pendingCount is below maxPending. An admitted task is wrapped as a Runnable and
 * posted to the single Handler bound to that thread's Looper, so tasks run one at a time in the
 * order they were posted. init stores the application Context in a package-visible static field.
 */
package com.dataeye.async;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 异步任务类的主要目的在于将所有db的操作都放到单独一个非UI线程中执行，避免阻塞UI线程
 *
 */
public class DbAsyncUtil {

    /**
     * Created and started on first use by getHandlerThread and shared by every posted task.
     */
    private static HandlerThread handlerThread = null;

    /**
     * 连续性提供后台异步任务
     */
    private static Handler handler = null;

    /**
     * 记录已提交的任务个数
     */
    static AtomicInteger pendingCount = new AtomicInteger(0);

    /**
     * 最大任务长度，超过该值之后，后续的任务将被舍弃
     */
    private static int maxPending = 25;

    /**
     * 应用的Context，用于打开应用的数据库
     */
    static Context context = null;

    public static void init(Context appContext) {
        context = appContext;
    }

    public static HandlerThread getHandlerThread() {
        try {
            if (handlerThread == null) {
                handlerThread = new HandlerThread("DBAsyncUtil_handler");
            }
            // A new thread is not alive, so it is started here; calling start on a thread that has
            // already run throws, and the catch below then turns that into a null return.
            if (handlerThread != null && !handlerThread.isAlive()) {
                handlerThread.start();
            }
            return handlerThread;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * When the queue is full the task is dropped without any signal to the caller.
     */
    public static void execute(DbTask task) {
        if (!isQueueFull()) {
            getHandler().post(new DbTaskRunnable(task));
        }
    }

    public static void executeSql(String sql, Object[] bindArgs) {
        if (!isQueueFull()) {
            getHandler().post(new SqlTask(sql, bindArgs));
        }
    }

    /**
     * getLooper blocks until the background thread has prepared its Looper, so the handler is
     * never bound before the thread is ready.
     */
    public static Handler getHandler() {
        if (handler == null) {
            handler = new Handler(getHandlerThread().getLooper());
        }
        return handler;
    }

    /**
     * 队列已满时拒绝当前任务；否则计数加一并接受
     *
     * @return 队列已满时为true
     */
    private static boolean isQueueFull() {
        // Example: with maxPending 25 and 24 pending, the count becomes 25 and the task is
        // accepted; the next call sees 25 and is rejected.
        if (pendingCount.intValue() >= maxPending) {
            return true;
        } else {
            pendingCount.incrementAndGet();
            return false;
        }
    }

    public static void enqueue(DbTask task) {
        if (!isQueueFull()) {
            getHandler().post(new DbTaskRunnable(task));
        }
    }

}
