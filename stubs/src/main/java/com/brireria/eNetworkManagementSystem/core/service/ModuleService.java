/*
 * Stand-in for the network management core's ModuleService type: the core's service that hands a
 * managed object to the module of its device subtype.
 */
package com.brireria.eNetworkManagementSystem.core.service;

import com.brireria.eNetworkManagementSystem.core.dto.ManagedObjectDTO;

import java.util.Collection;

public interface ModuleService {

	Collection<Object> loadManagedObjectPropertiesData(String deviceSubtype, ManagedObjectDTO managedObject);
}
