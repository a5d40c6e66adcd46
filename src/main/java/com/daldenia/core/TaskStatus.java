/*
 * Task ids ANIMA_GIF and SHARE_GIF, passed to onStopTask when a task ends.
 */
package com.daldenia.core;

public interface TaskStatus {

	public final static int ANIMA_GIF = 0;
	public final static int SHARE_GIF = 1;

	void onStopTask(int id);
}
