/*
 * Stand-in for the network management core's CounterTemplateDTO type: a counter that a module
 * offers, with the parameters it is probed with.
 */
package com.brireria.eNetworkManagementSystem.core.dto;

import java.util.Map;

public class CounterTemplateDTO {

	private final String name;

	private final String counterType;

	private final Map<String, String> params;

	private String description;

	public CounterTemplateDTO(String name, String counterType, Map<String, String> params) {
		this.name = name;
		this.counterType = counterType;
		this.params = params;
	}

	public String getName() {
		return name;
	}

	public String getCounterType() {
		return counterType;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
