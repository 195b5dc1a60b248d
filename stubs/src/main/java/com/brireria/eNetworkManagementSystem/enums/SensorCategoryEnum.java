/*
 * Stand-in for the network management core's SensorCategoryEnum type: the categories sensors are
 * registered under.
 */
package com.brireria.eNetworkManagementSystem.enums;

public enum SensorCategoryEnum {

	MODULE_SPECIFIC_SENSORS("module");

	private final String token;

	SensorCategoryEnum(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}
