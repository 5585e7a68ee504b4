/*
 * Stand-in for the MobTech SMS verification SDK (a service that can't be had here): the
 * callback the app registers for the outcome of each request.
 */
package cn.smssdk;

public class EventHandler {

	public void afterEvent(int event, int result, Object data) {
	}
}
