/*
 * Checks the sensor taken from the plugin's sensor manager: it asks for no parameters, passes on
 * dc1, where every service runs, and on dc2, whose Net Logon is stopped, fails naming that
 * service.
 */
package fenberen.bss.enetworkmanagementsystem.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brireria.eNetworkManagementSystem.core.dto.DeviceDTO;
import com.brireria.eNetworkManagementSystem.core.dto.ProbingObjectDefinitionDTO;
import com.brireria.eNetworkManagementSystem.core.exception.VxGeneralException;
import com.brireria.eNetworkManagementSystem.probing.sensor.SensorProbingModule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ActiveDirectorySensorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void restoreHosts() {
		// writeStoppedNetlogonHost sets wmi.hosts; clearing it sends later tests back to the
		// default folder of WMIUtils.
		System.clearProperty("wmi.hosts");
	}

	@Test
	public void definitionAsksForNothingAndAnEmptyHostIsNamedBack() {
		SensorProbingModule sensor = new CoreForTests("dc1", "secret").sensor();
		ProbingObjectDefinitionDTO definition = sensor.getDefinition("en", 1L, "dc1", true);

		assertEquals("Active Directory Sensor", definition.getName());
		assertTrue(definition.getParameters().isEmpty());
		assertEquals("host", sensor.validateParam("host", ""));
		assertEquals("", sensor.validateParam("host", "dc1"));
	}

	@Test
	public void probeGivesTheTimeTakenWhenAllServicesRun() throws Exception {
		CoreForTests core = new CoreForTests("dc1", "secret");
		// Only a positive result is required, not a particular number.
		assertTrue(core.sensor().probe(new DeviceDTO(), 1L, core.params(), 5000, false, true) > 0);
	}

	@Test
	public void probeNamesTheServiceThatIsNotRunning() throws Exception {
		// The dc2 file must exist before probing; WMIUtils reads wmi.hosts and the host file anew
		// on each connection.
		CoreForTests.writeStoppedNetlogonHost(folder.getRoot());
		CoreForTests core = new CoreForTests("dc2", "secret");
		try {
			core.sensor().probe(new DeviceDTO(), 1L, core.params(), 5000, false, true);
			fail("a stopped service must fail the probe");
		} catch (VxGeneralException e) {
			assertEquals("Following neccessary services for Active Directory are not running: Net Logon", e.getMessage());
		}
	}
}
