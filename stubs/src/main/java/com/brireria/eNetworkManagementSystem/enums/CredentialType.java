/*
 * Stand-in for the network management core's CredentialType type: which credentials a probe asks
 * the core for.
 */
package com.brireria.eNetworkManagementSystem.enums;

public enum CredentialType {

	NO_CREDENTIAL
}
