package com.renvanex.base.remote;

import java.util.Observable;
import java.util.Observer;

/**
 * Observes one RemoteTask and hands its outcome on: onSuccess with the server's answer, or
 * onFailure with the task's error code and message. Called on the main thread.
 */
public abstract class TaskObserver implements Observer {

	private final RemoteTask task;

	public TaskObserver(RemoteTask task) {
		this.task = task;
	}

	@Override
	public void update(Observable observable, Object data) {
		// Error code 0 means success. Code and message come from the task given at construction,
		// not from the observable that notified.
		if (task.getErrorCode() == 0)
			onSuccess(data);
		else
			onFailure(task.getErrorCode(), task.getErrorMessage());
	}

	public abstract void onSuccess(Object result);

	public abstract void onFailure(int errorCode, String errorMessage);
}
