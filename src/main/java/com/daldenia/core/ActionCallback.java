/*
 * Generic callback that receives a single value of type T.
 */
package com.daldenia.core;

public interface ActionCallback<T> {
	void onAction(T t);
}
