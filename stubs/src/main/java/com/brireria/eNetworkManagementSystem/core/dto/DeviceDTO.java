/*
 * Stand-in for the network management core's DeviceDTO type: the device a sensor or counter is
 * probed on. The module reads nothing of it.
 */
package com.brireria.eNetworkManagementSystem.core.dto;

public class DeviceDTO {
}
