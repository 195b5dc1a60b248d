/*
 * Stand-in for the network management core's ModuleManager type: the modules of one kind that a
 * plugin registers, found again by category and name.
 */
package com.brireria.eNetworkManagementSystem.module;

import java.util.HashMap;
import java.util.Map;

public class ModuleManager<T> {

	private final Map<String, Map<String, T>> modulesByCategory = new HashMap<String, Map<String, T>>();

	public void add(String category, T module, String name) {
		Map<String, T> modules = modulesByCategory.get(category);
		if (modules == null) {
			modules = new HashMap<String, T>();
			modulesByCategory.put(category, modules);
		}
		modules.put(name, module);
	}

	/**
	 * Returns null when nothing was added under that category and name.
	 */
	public T get(String category, String name) {
		Map<String, T> modules = modulesByCategory.get(category);
		return modules == null ? null : modules.get(name);
	}
}
