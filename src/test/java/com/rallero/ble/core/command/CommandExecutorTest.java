/*
 * Exercises CommandExecutor's scheduling. Submitted commands wait until onConnected, then run by
 * priority, larger value first, and in submission order within a priority. A command that throws
 * does not stop the queue. cancel drops a queued command with only onCanceled, and interrupts a
 * running one through the thread it registered on its CancellationToken. A command whose
 * parallel() returns true runs apart from the serial lane, so serial commands can finish while it
 * is still blocked.
 */
package com.rallero.ble.core.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class CommandExecutorTest {

    /**
     * Commands append from executor threads while the test thread reads, so the list must be
     * thread-safe.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    /**
     * Logs its name when run and its cancellation. The done latch lets the test wait for a
     * particular command to finish.
     */
    private class Recording implements Command {
        final String name;
        final CountDownLatch done = new CountDownLatch(1);

        Recording(String name) {
            this.name = name;
        }

        void run(CancellationToken token) throws InterruptedException {
            events.add(name);
        }

        @Override
        public void execute(CancellationToken token) {
            try {
                // Registering the current thread on the token is what allows cancel to interrupt
                // the Thread.sleep in the blocking command below.
                token.setExecutingThread(Thread.currentThread());
                run(token);
            } catch (InterruptedException e) {
                events.add(name + " interrupted");
            } finally {
                // The thread is cleared in finally, so a later cancel cannot interrupt whatever
                // this executor thread runs next.
                token.setExecutingThread(null);
                // Counting down in finally releases waiters whether run returned, threw or was
                // interrupted.
                done.countDown();
            }
        }

        @Override
        public void onCanceled() {
            events.add(name + " canceled");
        }
    }

    @Test
    public void runsByPriorityThenInOrderOnlyWhileConnectedAndSurvivesAThrowingCommand() throws Exception {
        CommandExecutor executor = new CommandExecutor();
        executor.submit(new Recording("a"), 0);
        executor.submit(new Recording("throws") {
            @Override
            void run(CancellationToken token) {
                events.add(name);
                throw new IllegalStateException("reply too short");
            }
        }, 0);
        // Submitted third but run first: priority 1 outranks the earlier priority-0 commands.
        executor.submit(new Recording("bind"), 1);
        Recording last = new Recording("b");
        executor.submit(last, 0);
        // Gives the executor time to start something early if it ignored the unconnected state.
        Thread.sleep(50);
        assertEquals(List.of(), events);              // nothing runs before the link is configured

        executor.onConnected();
        assertTrue(last.done.await(5, TimeUnit.SECONDS));
        // "b" still runs after "throws" raised IllegalStateException, so the executor must catch
        // the exception and carry on.
        assertEquals(List.of("bind", "a", "throws", "b"), events);
        executor.shutdown();
    }

    @Test
    public void cancelInterruptsTheRunningCommandAndDropsAQueuedOne() throws Exception {
        CommandExecutor executor = new CommandExecutor();
        executor.onConnected();
        CountDownLatch started = new CountDownLatch(1);
        Recording blocking = new Recording("sync") {
            @Override
            void run(CancellationToken token) throws InterruptedException {
                started.countDown();
                Thread.sleep(10_000);
            }
        };
        PriorityCommand running = executor.submit(blocking, 0);
        // Waits until "sync" is inside its sleep, so running.cancel acts on a running command and
        // not a queued one.
        assertTrue(started.await(5, TimeUnit.SECONDS));
        PriorityCommand queued = executor.submit(new Recording("queued"), 0);
        Recording next = new Recording("next");
        executor.submit(next, 0);

        // A queued command that is canceled gets onCanceled but never execute, which is why
        // "queued" itself never appears.
        queued.cancel();
        running.cancel();
        assertTrue(next.done.await(5, TimeUnit.SECONDS));
        // "sync canceled" precedes "sync interrupted": onCanceled is recorded before the
        // interrupted thread reaches its catch block.
        assertEquals(List.of("queued canceled", "sync canceled", "sync interrupted", "next"), events);
        executor.shutdown();
    }

    @Test
    public void serialCommandsRunWhileAParallelOneIsStillRunning() throws Exception {
        CommandExecutor executor = new CommandExecutor();
        executor.onConnected();
        CountDownLatch release = new CountDownLatch(1);
        Recording parallel = new Recording("sync") {
            @Override
            void run(CancellationToken token) throws InterruptedException {
                release.await(5, TimeUnit.SECONDS);
                events.add(name);
            }

            @Override
            public boolean parallel() {
                return true;
            }
        };
        Recording serial = new Recording("battery");
        executor.submit(parallel, 0);
        executor.submit(serial, 0);
        // "battery" finishes while "sync" is still blocked on release. If the parallel command
        // held the serial lane, this wait would time out.
        assertTrue(serial.done.await(5, TimeUnit.SECONDS));
        release.countDown();
        assertTrue(parallel.done.await(5, TimeUnit.SECONDS));
        assertEquals(List.of("battery", "sync"), events);
        executor.shutdown();
    }
}
