/*
 * Checks the counter taken from the plugin's counter manager against host dc1. It covers the
 * counter's self-description and its host check, a probe with the first device template's query,
 * and a probe whose query returns text, which must fail.
 */
package fenberen.bss.enetworkmanagementsystem.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.brireria.eNetworkManagementSystem.core.dto.CounterTemplateDTO;
import com.brireria.eNetworkManagementSystem.core.dto.DeviceDTO;
import com.brireria.eNetworkManagementSystem.core.dto.ProbingObjectDefinitionDTO;
import com.brireria.eNetworkManagementSystem.core.dto.ProbingObjectParameterDefinitionDTO;
import com.brireria.eNetworkManagementSystem.core.exception.VxGeneralException;
import com.brireria.eNetworkManagementSystem.probing.counter.CounterProbingModule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ActiveDirectoryCounterTest {

	@Test
	public void definitionAsksForNamespaceAndQueryAndAnEmptyHostIsNamedBack() {
		CounterProbingModule counter = new CoreForTests("dc1", "secret").counter();
		ProbingObjectDefinitionDTO definition = counter.getDefinition("en", 1L, "dc1", true);

		List<String> names = new ArrayList<String>();
		for (ProbingObjectParameterDefinitionDTO parameter : definition.getParameters()) {
			names.add(parameter.getName());
		}
		assertEquals("Active Directory Counter", definition.getName());
		assertEquals("[WMI namespace, query]", names.toString());
		assertEquals("host", counter.validateParam("host", null));
		// A null host is named back as host, and a given one passes with an empty string, the same
		// rule the sensor keeps for an empty host.
		assertEquals("", counter.validateParam("host", "dc1"));
	}

	@Test
	public void probeGivesTheTemplatesNumber() throws Throwable {
		CoreForTests core = new CoreForTests("dc1", "secret");
		CounterTemplateDTO template = core.plugin.getDeviceCounterTemplatesV2().iterator().next();
		Map<String, Object> params = core.params();
		// The template's WMI namespace and query join the three settings, as the example does for
		// each template.
		params.putAll(template.getParams());

		assertEquals("SELECT ABANRPersec FROM Win32_PerfFormattedData_NTDS_NTDS", params.get("query"));
		// The counter returns its value as a string, here 11 for that query on dc1.
		assertEquals("11", core.counter().probeStatistics(new DeviceDTO(), 1L, params, 5000));
	}

	@Test
	public void probeOfATextValueFails() throws Throwable {
		CoreForTests core = new CoreForTests("dc1", "secret");
		Map<String, Object> params = core.params();
		params.put("WMI namespace", "root\\CIMV2");
		// A double-quoted WHERE value is one of the forms WMIUtils parses, so the kdc service
		// matches and its DisplayName, a text, reaches the counter.
		params.put("query", "SELECT DisplayName FROM Win32_Service WHERE Name=\"kdc\"");
		try {
			core.counter().probeStatistics(new DeviceDTO(), 1L, params, 5000);
			fail("a text value must fail the probe");
		} catch (VxGeneralException e) {
			assertEquals("Numeric value expected: Kerberos Key Distribution Center", e.getMessage());
		}
	}
}
