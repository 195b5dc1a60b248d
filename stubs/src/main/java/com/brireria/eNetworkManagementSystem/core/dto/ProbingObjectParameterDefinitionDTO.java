/*
 * Stand-in for the network management core's ProbingObjectParameterDefinitionDTO type: one
 * parameter that a sensor or counter asks for.
 */
package com.brireria.eNetworkManagementSystem.core.dto;

public class ProbingObjectParameterDefinitionDTO {

	private final String name;

	private final String type;

	private final String defaultValue;

	private final boolean required;

	public ProbingObjectParameterDefinitionDTO(String name, String type, String defaultValue, boolean required) {
		this.name = name;
		this.type = type;
		this.defaultValue = defaultValue;
		this.required = required;
	}

	public String getName() {
		return name;
	}
}
