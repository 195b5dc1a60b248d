/*
 * Stand-in for the network management core's TimeoutException type: a probe that got no answer in
 * time.
 */
package com.brireria.eNetworkManagementSystem.core.exception;

public class TimeoutException extends Exception {

	private static final long serialVersionUID = 1L;

	public TimeoutException(String message) {
		super(message);
	}
}
