/*
 * Stand-in for the network management core's CounterProbingModule type: a counter the core
 * probes.
 */
package com.brireria.eNetworkManagementSystem.probing.counter;

import com.brireria.eNetworkManagementSystem.core.dto.DeviceDTO;
import com.brireria.eNetworkManagementSystem.probing.SelfDescribing;

import java.util.Map;

public interface CounterProbingModule extends SelfDescribing {

	String probeStatistics(DeviceDTO device, Long managedObjectId, Map<String, Object> params, Integer timeout)
			throws Throwable;

	String validateParam(String paramName, Object paramValue);
}
