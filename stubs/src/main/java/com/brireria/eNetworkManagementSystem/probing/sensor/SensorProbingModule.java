/*
 * Stand-in for the network management core's SensorProbingModule type: a sensor the core probes.
 */
package com.brireria.eNetworkManagementSystem.probing.sensor;

import com.brireria.eNetworkManagementSystem.core.dto.DeviceDTO;
import com.brireria.eNetworkManagementSystem.core.exception.TimeoutException;
import com.brireria.eNetworkManagementSystem.probing.SelfDescribing;

import java.util.Map;

public interface SensorProbingModule extends SelfDescribing {

	Float probe(DeviceDTO device, Long managedObjectId, Map<String, Object> params, Integer timeout,
			boolean discoveryLaunch, boolean acquireSingleSample) throws TimeoutException;

	String validateParam(String paramName, Object paramValue);
}
