/*
 * Queue lifecycle: open, close and running state, plus Checkable registration.
 */
package com.taltevel;

public interface TaskQueue {

	void open();

	void register(Checkable checkable);

	void close();

	boolean unregister(Checkable checkable);

	boolean isRunning();

}
