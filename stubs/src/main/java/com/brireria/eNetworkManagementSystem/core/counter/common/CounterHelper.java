/*
 * Stand-in for the network management core's CounterHelper type. It keeps a template's name,
 * counter type and parameters; the core's display and threshold arguments are not kept.
 */
package com.brireria.eNetworkManagementSystem.core.counter.common;

import com.brireria.eNetworkManagementSystem.core.dto.CounterTemplateDTO;

import java.util.Map;

public class CounterHelper {

	public static CounterTemplateDTO makeCounterTemplateMultiParams(String name, int minimum, int maximum,
			int scale, int warningLow, int warningHigh, int errorLow, int errorHigh, int precision, String interval,
			String unit, int timeout, String counterType, Map<String, String> params, boolean isDefault,
			boolean isGroup) {
		return new CounterTemplateDTO(name, counterType, params);
	}
}
