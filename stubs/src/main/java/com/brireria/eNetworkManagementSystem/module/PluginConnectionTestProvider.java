/*
 * Stand-in for the network management core's PluginConnectionTestProvider type: a module that
 * tests a connection with the settings it is given.
 */
package com.brireria.eNetworkManagementSystem.module;

import com.brireria.eNetworkManagementSystem.core.dto.ManagedObjectSpecificDataDTO;

import java.util.Collection;

public interface PluginConnectionTestProvider {

	String testConnection(Collection<ManagedObjectSpecificDataDTO> pluginParameters);
}
