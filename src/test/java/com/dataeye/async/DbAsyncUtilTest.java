/*
 * Robolectric tests of DbAsyncUtil. One checks that SQL statements and tasks run in submission
 * order on the DBAsyncUtil_handler thread against one database. The other checks that an enqueue
 * made while 25 items are pending is dropped, and that failing tasks still free their slots so
 * later work is accepted again.
 */
package com.dataeye.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import mm.mrkj.MashimaroParkour.HelloCpp;

@RunWith(RobolectricTestRunner.class)
public class DbAsyncUtilTest {

    @Before
    public void start() {
        // Building the activity runs HelloCpp.onCreate, which calls DbAsyncUtil.init with the
        // application context.
        Robolectric.buildActivity(HelloCpp.class).setup();
    }

    @Test
    public void sqlAndTasksRunOnTheDatabaseThread() throws Exception {
        DbAsyncUtil.executeSql("CREATE TABLE score (name TEXT, points INTEGER)", null);
        DbAsyncUtil.executeSql("INSERT INTO score VALUES (?, ?)", new Object[] {"tu", 10});
        DbAsyncUtil.executeSql("INSERT INTO score VALUES (?, ?)", new Object[] {"mm", 20});
        // Capacity one: the single result passes from the database thread to the test thread, and
        // poll waits up to ten seconds for it.
        final BlockingQueue<String> result = new ArrayBlockingQueue<String>(1);
        DbAsyncUtil.execute(database -> {
            Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM score", null);
            cursor.moveToFirst();
            result.add(Thread.currentThread().getName() + ": " + cursor.getInt(0));
            cursor.close();
            return null;
        });

        // A count of 2 shows that both inserts ran before the query, all on the thread named
        // DBAsyncUtil_handler.
        assertEquals("DBAsyncUtil_handler: 2", result.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void workBeyond25PendingIsDroppedUntilTasksFinish() throws Exception {
        // Holds every task until all 26 are queued, so no task can finish and free a slot while
        // the loop is still enqueueing.
        final CountDownLatch gate = new CountDownLatch(1);
        final AtomicInteger ran = new AtomicInteger();
        DbTask task = database -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // Every second run throws, which checks that failed tasks also decrement the pending
            // count.
            if (ran.incrementAndGet() % 2 == 0) {
                throw new IllegalStateException("task failed");
            }
            return null;
        };
        for (int i = 0; i < 26; i++) {
            DbAsyncUtil.enqueue(task);
        }
        gate.countDown();
        waitUntil(() -> DbAsyncUtil.pendingCount.get() == 0);
        // The result is 25, not 26, because the 26th enqueue found 25 items pending and was
        // dropped.
        assertEquals(25, ran.get());

        // Once the count is back to zero, a new submission is accepted; reaching 26 runs proves
        // that it ran.
        DbAsyncUtil.execute(task);
        waitUntil(() -> ran.get() == 26);
    }

    /**
     * Checks the condition every 10 ms and fails the test after ten seconds.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
    }
}
