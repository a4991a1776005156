package com.selrovan.usersdk;

/**
 * Holds the request whose answer reaches a fragment's handleSuccessMessage as Message.obj.
 */
public class HttpManager {

	public static class QueuedRequest {
		/**
		 * This is the only field this request carries.
		 */
		public int requestId;
	}
}
