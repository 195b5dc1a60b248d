/*
 * Stand-in for the network management core's CounterCategoryEnum type: the categories counters
 * are registered under.
 */
package com.brireria.eNetworkManagementSystem.enums;

public enum CounterCategoryEnum {

	APPLICATION_COUNTERS("application");

	private final String token;

	CounterCategoryEnum(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}
