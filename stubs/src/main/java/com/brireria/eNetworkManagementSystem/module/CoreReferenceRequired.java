/*
 * Stand-in for the network management core's CoreReferenceRequired type: a module that keeps a
 * reference to the core.
 */
package com.brireria.eNetworkManagementSystem.module;

public interface CoreReferenceRequired {

	void setCoreReference(ICoreModule coreReference);

	ICoreModule getCoreReference();
}
