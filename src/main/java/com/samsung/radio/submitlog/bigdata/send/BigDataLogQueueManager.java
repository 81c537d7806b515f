/*
 * Gives each queue type one process-wide LinkedBlockingDeque and wraps it in FIFO operations. The
 * deque is created on first use while holding a lock on the static map. addLog appends at the
 * tail, pollLog takes from the head, and restoreLog pushes an entry back onto the head. Because
 * the deque is thread-safe, managers on different threads can add to and poll the same type at the
 * same time.
 */
package com.samsung.radio.submitlog.bigdata.send;

import java.util.EnumMap;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * The big data log queues, one per type. Every manager of a type works on the same queue, so logs
 * added by BigDataLogManager are seen by the senders and by BigDataUrgentSendService.
 */
public class BigDataLogQueueManager {

    public enum QueueType {
        NORMAL_QUEUE, URGENT_QUEUE
    }

    /**
     * Being static, these queues live as long as the class stays loaded; the map itself is guarded
     * by synchronizing on it.
     */
    private static final EnumMap<QueueType, LinkedBlockingDeque<BigDataLogEntry>> queues =
            new EnumMap<QueueType, LinkedBlockingDeque<BigDataLogEntry>>(QueueType.class);

    private LinkedBlockingDeque<BigDataLogEntry> queue;

    public BigDataLogQueueManager(QueueType type) {
        synchronized (queues) {
            queue = queues.get(type);
            if (queue == null) {
                queue = new LinkedBlockingDeque<BigDataLogEntry>();
                queues.put(type, queue);
            }
        }
    }

    public void addLog(BigDataLogEntry entry) {
        // No capacity is given to the deque, so this offer succeeds until Integer.MAX_VALUE
        // entries are queued.
        queue.offerLast(entry);
    }

    /** Takes the oldest entry, or null when the queue is empty. */
    public BigDataLogEntry pollLog() {
        return queue.pollFirst();
    }

    /** Puts an entry that could not be sent back at the head, so it goes first next time. */
    public void restoreLog(BigDataLogEntry entry) {
        queue.offerFirst(entry);
    }

    public boolean isEmpty() {
        return queue.isEmpty();
    }

    public int getLogCount() {
        return queue.size();
    }

    /** Drops this manager's hold on the queue; the logs stay for the next manager of the type. */
    public void release() {
        queue = new LinkedBlockingDeque<BigDataLogEntry>();
    }
}
