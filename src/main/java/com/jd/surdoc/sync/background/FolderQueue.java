/*
 * Generic FIFO over a LinkedList, where enqueue adds at the tail and dequeue takes the head. No
 * method is synchronized, so sharing one queue across threads needs outside locking.
 */
package com.jd.surdoc.sync.background;

import java.util.LinkedList;

/**
 * First-in first-out queue of the folders still to fetch.
 */
public class FolderQueue<T> {
	private LinkedList<T> list = new LinkedList<T>();

	public void enqueue(T item) {
		list.addLast(item);
	}

	/**
	 * Removes and returns the oldest entry, or null when the queue is empty.
	 */
	public T dequeue() {
		// poll returns null on an empty queue instead of throwing. A null item that was enqueued
		// looks the same as an empty queue.
		return list.poll();
	}

	public boolean isEmpty() {
		return list.isEmpty();
	}

	public int size() {
		return list.size();
	}
}
