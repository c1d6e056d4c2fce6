/*
 * run() hands this task to a new DbTaskRunnable, so the pending count drops after it runs or
 * fails.
 */
package com.dataeye.async;

/**
 * 自身可直接提交到后台Handler的任务，执行方式与DbTaskRunnable相同
 */
abstract class BaseDbTask implements DbTask, Runnable {

    @Override
    public void run() {
        new DbTaskRunnable(this).run();
    }

}
