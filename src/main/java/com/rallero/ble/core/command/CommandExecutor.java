package com.rallero.ble.core.command;

import com.rallero.ble.core.BleLogger;

import java.util.concurrent.PriorityBlockingQueue;

/**
 * Runs the commands of one BleMaster on its own thread while the link is configured (between
 * onConnected and onDisconnected): higher priority first, then in creation order (see
 * {@link PriorityCommand}). A parallel command is started on a new thread; a canceled one is
 * dropped. Commands still queued at shutdown, and any submitted later, are canceled.
 */
public class CommandExecutor {

    private static final String TAG = "CommandExecutor";

    private final PriorityBlockingQueue<PriorityCommand> mQueue = new PriorityBlockingQueue<>();
    private final Thread mThread = new Thread(this::loop, TAG);
    private boolean mConnected;
    private boolean mShutdown;

    public CommandExecutor() {
        mThread.setDaemon(true);
        mThread.start();
    }

    private static void run(PriorityCommand command) {
        try {
            command.command().execute(command.token());
        } catch (Throwable t) {
            BleLogger.e(TAG, "command failed: " + command.command().getClass().getName(), t);
        }
    }

    private void loop() {
        while (true) {
            PriorityCommand command;
            try {
                synchronized (this) {
                    while (!mConnected && !mShutdown) wait();
                    if (mShutdown) return;
                }
                command = mQueue.take();
            } catch (InterruptedException e) {
                continue;
            }
            synchronized (this) {
                if (mShutdown) {
                    command.cancel();
                    return;
                }
                if (!mConnected) {
                    // The link dropped while waiting: keep the command for the next connection.
                    mQueue.add(command);
                    continue;
                }
            }
            if (command.token().isCanceled()) {
                continue;
            }
            if (command.command().parallel()) {
                new Thread(() -> run(command), TAG + "-parallel").start();
            } else {
                run(command);
                // A cancel that came as the command ended must not reach the next one.
                Thread.interrupted();
            }
        }
    }

    public synchronized void onConnected() {
        mConnected = true;
        notifyAll();
    }

    public synchronized void onDisconnected() {
        mConnected = false;
    }

    public void shutdown() {
        synchronized (this) {
            mShutdown = true;
            notifyAll();
        }
        mThread.interrupt();
        PriorityCommand command;
        while ((command = mQueue.poll()) != null) {
            command.cancel();
        }
    }

    public PriorityCommand submit(Command command, int priority) {
        PriorityCommand priorityCommand = new PriorityCommand(command, priority);
        synchronized (this) {
            if (!mShutdown) {
                mQueue.add(priorityCommand);
                return priorityCommand;
            }
        }
        priorityCommand.cancel();
        return priorityCommand;
    }
}
