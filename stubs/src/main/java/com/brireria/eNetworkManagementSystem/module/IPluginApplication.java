/*
 * Stand-in for the network management core's IPluginApplication type: a module that loads the
 * properties of a managed object.
 */
package com.brireria.eNetworkManagementSystem.module;

import com.brireria.eNetworkManagementSystem.core.dto.ManagedObjectDTO;

import java.util.Collection;

public interface IPluginApplication {

	Collection<Object> loadManagedObjectPropertiesData(ManagedObjectDTO managedObject);
}
