/*
 * Runs BLE commands one after another: each enqueue starts a thread that reserves a slot, waits
 * until no command is current, then marks its device current and calls onCommandReady. The caller
 * must call commandExecutionFinished when its command ends, which frees the slot, clears the
 * current device and wakes a waiting thread. A timer posted on the Handler reports
 * EXECUTION_NEEDS_TOO_LONG after 15 s unless commandExecutionFinished removes it first. The slot
 * list and current device are static, so all instances share one queue.
 */
package com.Renrivo.labs.blescanner;

import android.os.Handler;

import com.Renrivo.labs.blescanner.enums.BleSendResultType;
import com.Renrivo.labs.blescanner.interfaces.BleCommandQueueCallback;
import com.Renrivo.labs.blescanner.log.LogService;

import java.util.ArrayList;
import java.util.List;

/**
 * queue for ble commands, executes one command at a time (max. 3 waiting, 15s execution timeout)
 */
class BleCommandQueue {
    private static final String TAG = "BleCommandQueue";

    private static final Object synchronizedSendObject = new Object();
    private static final Object executionWaitObj = new Object();
    /**
     * Holds one entry per command that is waiting or running; entries are added on enqueue and the
     * oldest is removed on finish, so with the limit of 3 at most three commands are waiting or
     * running at once.
     */
    private static final List<BleDevice> waitForExecutionCmdList = new ArrayList<>();
    /**
     * Non-null while a command runs; threads waiting on executionWaitObj loop until it is null
     * again.
     */
    private static BleDevice currentCommandDevice;

    private Handler executionHandler = new Handler();
    private Runnable executionCmdTimeoutRunnable;

    void enqueueCommand(final BleDevice bleDevice, final BleCommandQueueCallback readyCallback) {
        new Thread() {
            @Override
            public void run() {
                synchronized (synchronizedSendObject) {
                    // Rejected commands never enter the list, so the caller must not call
                    // commandExecutionFinished for them.
                    if (waitForExecutionCmdList.size() >= 3) {
                        LogService.addInfoToLogs(TAG, "new bleCommand --> queue too big! , executionCmdList.size() = " + waitForExecutionCmdList.size() + ", maxsize = 3");
                        readyCallback.onCommandError(BleSendResultType.COMMAND_QUEUE_TOO_BIG);
                        return;
                    }
                    waitForExecutionCmdList.add(bleDevice);
                }

                synchronized (executionWaitObj) {
                    // The while loop re-checks after each wake-up, so if another thread claims the
                    // freed slot first this one waits again.
                    while (currentCommandDevice != null) {
                        try {
                            LogService.addInfoToLogs(TAG, "new ble command --> wait until last cmd finished... (waitForExecutionCmdList.size() = " + waitForExecutionCmdList.size() + ")");
                            executionWaitObj.wait();
                            LogService.addInfoToLogs(TAG, "command --> wait finished.");
                        } catch (Exception e) {
                            LogService.addErrorToLogs(TAG, "executionWaitObj wait error: ", e.getMessage());
                        }
                    }

                    currentCommandDevice = bleDevice;
                    LogService.addInfoToLogs(TAG, "execute cmd --> , executionCmdList.size() = " + waitForExecutionCmdList.size() + ", maxsize = 3");
                }

                try {
                    executionCmdTimeoutRunnable = new Runnable() {
                        @Override
                        public void run() {
                            LogService.addWarningToLogs(TAG, "executeCommand --> execution timeout after 15s, ");
                            readyCallback.onCommandError(BleSendResultType.EXECUTION_NEEDS_TOO_LONG);
                        }
                    };
                    // 15 * 1000 = 15000 ms; the handler runs the timeout runnable after that delay
                    // unless commandExecutionFinished removes it.
                    executionHandler.postDelayed(executionCmdTimeoutRunnable, 15 * 1000);

                    readyCallback.onCommandReady();
                } catch (Exception e) {
                    LogService.addErrorToLogs(TAG, "executeCommand error: ", e.getMessage());
                    // Frees the slot before reporting, so the caller must not call
                    // commandExecutionFinished again for EXCEPTION.
                    commandExecutionFinished();
                    readyCallback.onCommandError(BleSendResultType.EXCEPTION);
                }
            }
        }.start();
    }

    void commandExecutionFinished() {
        if (executionCmdTimeoutRunnable != null) {
            try {
                executionHandler.removeCallbacks(executionCmdTimeoutRunnable);
            } catch (Exception e) {
                LogService.addWarningToLogs(TAG, "commandExecutionFinished --> handler.removeCallbacks(executionCmdTimeoutRunnable) -- error: " + e.getMessage());
            }
        }

        synchronized (synchronizedSendObject) {
            if (waitForExecutionCmdList.size() > 0) {
                try {
                    waitForExecutionCmdList.remove(0);
                } catch (Exception e) {
                    LogService.addErrorToLogs(TAG, "executionCmdList.remove(0) error", e.getMessage());
                }
            }
        }

        synchronized (executionWaitObj) {
            currentCommandDevice = null;
            try {
                // notify wakes one waiting thread, which then claims currentCommandDevice inside
                // its loop.
                executionWaitObj.notify();
            } catch (Exception e) {
                LogService.addErrorToLogs(TAG, "executionWaitObj wait error: ", e.getMessage());
            }
        }

        LogService.addInfoToLogs(TAG, "commandExecutionFinished");
    }
}
