/*
 * Stand-in for the Easemob chat SDK (a sign-in and chat service that can't be had here): the
 * callback the app hands to the chat login and logout.
 */
package com.easemob;

public interface EMCallBack {

	void onSuccess();

	void onProgress(int progress, String status);

	void onError(int code, String message);
}
