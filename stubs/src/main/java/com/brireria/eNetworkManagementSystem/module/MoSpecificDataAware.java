/*
 * Stand-in for the network management core's MoSpecificDataAware type: a module that defines
 * per-object settings.
 */
package com.brireria.eNetworkManagementSystem.module;

import com.brireria.eNetworkManagementSystem.core.dto.ManagedObjectSpecificDataDTO;

import java.util.Collection;

public interface MoSpecificDataAware {

	Collection<ManagedObjectSpecificDataDTO> getMoSpecificData();
}
