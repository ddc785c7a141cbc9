/*
 * Bounded FIFO whose every method locks the instance, so each single call is atomic across
 * threads.
 */
package com.rennorel.android.biz.course.model;

import java.util.LinkedList;

/**
 * 定长队列，超出长度时丢弃最早的元素
 */
public class LimitQueue<E> {

    private final int limit;
    private final LinkedList<E> queue = new LinkedList<>();

    public LimitQueue(int limit) {
        this.limit = limit;
    }

    public synchronized boolean offer(E e) {
        // At the limit, the oldest element is dropped first: a queue with limit 3 holding a, b, c
        // leaves b, c, d after offer(d).
        if (queue.size() >= limit) {
            queue.poll();
        }
        return queue.offer(e);
    }

    public synchronized E get(int index) {
        return queue.get(index);
    }

    public synchronized int size() {
        return queue.size();
    }

    public synchronized void clear() {
        queue.clear();
    }
}
