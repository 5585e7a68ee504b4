/*
 * Stand-in for the MobTech SMS verification SDK (a service that can't be had here): the failure
 * reported when the user breaks off a request.
 */
package cn.smssdk;

public class UserInterruptException extends Exception {
}
