/*
 * Checks the plugin itself through CoreForTests. It covers registration and names, default
 * settings, device counter templates, testConnection messages, and the rows
 * loadManagedObjectPropertiesData returns on a working host, with a wrong password and on a host
 * lacking one namespace. The failure cases rewrite wmi.hosts partway through. Each therefore first
 * uses dc1 from the default folder of WMIUtils and only then writes dc2.
 */
package fenberen.bss.enetworkmanagementsystem.modules;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brireria.eNetworkManagementSystem.core.dto.CounterTemplateDTO;
import com.brireria.eNetworkManagementSystem.core.dto.ManagedObjectSpecificDataDTO;
import com.brireria.eNetworkManagementSystem.enums.SensorCategoryEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import fenberen.bss.enetworkmanagementsystem.modules.counter.ActiveDirectoryCounter;
import fenberen.bss.enetworkmanagementsystem.modules.sensor.ActiveDirectorySensor;

public class ActiveDirectoryTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void restoreHosts() {
		// Undoes what writeStoppedNetlogonHost set, so every test starts from the default folder.
		System.clearProperty("wmi.hosts");
	}

	@Test
	public void loadingRegistersSensorAndCounterAndDiscoveryKeepsTheCore() {
		// Both loading and unloading report success as true.
		assertTrue(ActiveDirectory.pluginInitialize());
		CoreForTests core = new CoreForTests("dc1", "secret");

		assertTrue(core.sensor() instanceof ActiveDirectorySensor);
		assertTrue(core.counter() instanceof ActiveDirectoryCounter);
		assertEquals("Active Directory", core.plugin.getPluginName());
		assertEquals("ActiveDirectory", core.plugin.getDeviceType());
		assertEquals(ActiveDirectory.class.getName(), core.plugin.getDeviceClass());
		assertEquals("activedirectory-module.jar", core.plugin.getJarFile());
		// A plugin made with the no-argument constructor, without a core, reaches the sensor
		// through its manager too.
		assertNotNull(new ActiveDirectory().getSensorManager().get(SensorCategoryEnum.MODULE_SPECIFIC_SENSORS.getToken(),
				ActiveDirectorySensor.getName()));

		ActiveDirectory discovered = core.plugin.discoverDevice("dc1");
		// discoverDevice gives a new plugin object that keeps the same core reference, so it reads
		// the same settings.
		assertNotSame(core.plugin, discovered);
		assertSame(core.plugin.getCoreReference(), discovered.getCoreReference());
		assertTrue(ActiveDirectory.pluginFinalize());
	}

	@Test
	public void settingsAreHostUserAndMaskedPassword() {
		List<ManagedObjectSpecificDataDTO> settings = new ArrayList<ManagedObjectSpecificDataDTO>(
				new ActiveDirectory().getMoSpecificData());

		// The defaults come in data order 1, 3, 4: host with %IP% for the address, then user and a
		// masked password, both empty.
		assertEquals(3, settings.size());
		String[][] expected = { { "1", "host", "%IP%", "false" }, { "3", "user", "", "false" },
				{ "4", "password", "", "true" } };
		for (int i = 0; i < expected.length; i++) {
			ManagedObjectSpecificDataDTO setting = settings.get(i);
			assertArrayEquals(expected[i], new String[] { String.valueOf(setting.getDataOrder()), setting.getCode(),
					setting.getValue(), String.valueOf(setting.isDisplayAsPassword()) });
		}
		// Each setting must be its own object, so setting one value leaves the others unchanged.
		assertNotSame(settings.get(0), settings.get(1));
		assertNotSame(settings.get(1), settings.get(2));
	}

	@Test
	public void deviceCounterTemplatesQueryTheNtdsClassAndThereAreNoCommonOnes() {
		ActiveDirectory plugin = new ActiveDirectory();
		Collection<CounterTemplateDTO> templates = plugin.getDeviceCounterTemplatesV2();

		// All 123 templates are of the counter type, and each selects one property of the NTDS
		// class in root\CIMV2.
		assertEquals(123, templates.size());
		for (CounterTemplateDTO template : templates) {
			assertEquals(ActiveDirectoryCounter.getName(), template.getCounterType());
			assertEquals("root\\CIMV2", template.getParams().get("WMI namespace"));
			assertTrue(template.getParams().get("query").matches("SELECT \\w+ FROM Win32_PerfFormattedData_NTDS_NTDS"));
		}
		assertNull(plugin.getCommonCounterTemplatesV2());
	}

	@Test
	public void testConnectionReportsSuccessOrTheCause() throws Exception {
		CoreForTests core = new CoreForTests("dc1", "secret");
		assertEquals("Connection was successfully verified.", core.plugin.testConnection(core.settings));

		core = new CoreForTests("dc1", "wrong");
		// A wrong password keeps the cause in the message, after a fixed prefix.
		assertTrue(core.plugin.testConnection(core.settings).startsWith(
				"Connection verification failed for Active Directory. Could not connect to the WMI service: Access is denied"));

		// root\CIMV2 answers, root\MicrosoftActiveDirectory does not
		CoreForTests.writeStoppedNetlogonHost(folder.getRoot());
		// The dc2 file is written only here, because from now on wmi.hosts points at a folder
		// holding dc2 alone and dc1 would no longer be found.
		core = new CoreForTests("dc2", "secret");
		String result = core.plugin.testConnection(core.settings);
		// The message must name the namespace that could not be reached.
		assertTrue(result, result.startsWith("Connection verification failed") && result.contains("root\\MicrosoftActiveDirectory"));
	}

	@Test
	public void propertiesHoldBothNamespacesProcessorTimesVersionAndSettings() {
		CoreForTests core = new CoreForTests("dc1", "secret");
		Collection<Object> properties = core.plugin.loadManagedObjectPropertiesData(CoreForTests.MANAGED_OBJECT);
		List<String> rows = rows(properties);

		int services = 0;
		for (Object row : properties) {
			if ("Win32_Service".equals(((Object[]) row)[1])) {
				// Six cells are the namespace and the class plus four values, since WMIUtils
				// builds each row from the properties listed after the class name.
				assertEquals(6, ((Object[]) row).length);
				services++;
			}
		}
		assertEquals(10, services);

		assertTrue(rows.contains("[root\\MicrosoftActiveDirectory, Microsoft_LocalDomainInfo, DC1, corp.example.com, CORP, "
				+ "S-1-5-21-1004336348-1177238915-682003330, corp.example.com]"));
		assertTrue(rows.contains("[root\\CIMV2, Win32_Service, Net Logon, Running, 488, 3]"));
		assertTrue(rows.contains("[root\\CIMV2, Win32_Service, Windows Time, Running, 1012, 1]"));
		// The version row joins the schema version and the operating system name into one cell.
		assertTrue(rows.contains("[ActiveDirectory, version, Active Directory Schema Version: 31, Microsoft Windows Server 2003 R2., ]"));
		// Settings rows are keyed host, user and pass; the user setting was CORP\monitor, yet the
		// row is expected without the domain part.
		assertTrue(rows.containsAll(Arrays.asList("[general, , host, dc1]", "[general, , user, monitor]",
				"[general, , pass, secret]")));
		for (String row : rows) {
			assertFalse(row, row.startsWith("[error"));
		}
	}

	@Test
	public void propertiesOnFailuresHoldErrorRows() throws Exception {
		CoreForTests core = new CoreForTests("dc1", "wrong");
		List<String> rows = rows(core.plugin.loadManagedObjectPropertiesData(CoreForTests.MANAGED_OBJECT));
		// With a wrong password each namespace adds its own error row, and the version row stays
		// empty.
		assertTrue(rows.contains("[error, , wmi, CONNECTION ERROR FOR NAMESPACE: root\\MicrosoftActiveDirectory]"));
		assertTrue(rows.contains("[error, , wmi, CONNECTION ERROR FOR NAMESPACE: root\\CIMV2]"));
		assertTrue(rows.contains("[ActiveDirectory, version, , ]"));

		// one namespace missing: its error row, the other's rows and the version of the 2008 R2 name
		CoreForTests.writeStoppedNetlogonHost(folder.getRoot());
		core = new CoreForTests("dc2", "secret");
		rows = rows(core.plugin.loadManagedObjectPropertiesData(CoreForTests.MANAGED_OBJECT));
		assertTrue(rows.contains("[error, , wmi, CONNECTION ERROR FOR NAMESPACE: root\\MicrosoftActiveDirectory]"));
		assertFalse(rows.contains("[error, , wmi, CONNECTION ERROR FOR NAMESPACE: root\\CIMV2]"));
		// The expected 2 is the PercentProcessorTime that the dc2 file gives the process with
		// IDProcess 500, which is the ProcessId of every service there.
		assertTrue(rows.contains("[root\\CIMV2, Win32_Service, Net Logon, Stopped, 500, 2]"));
		// The expected cell carries the dc2 file's operating system name only up to the bar.
		assertTrue(rows.contains("[ActiveDirectory, version, Active Directory Schema Version: 47, Microsoft Windows Server 2008 R2 Standard., ]"));
	}

	/**
	 * Renders each row with Arrays.toString, so rows compare as strings such as [general, , host,
	 * dc1].
	 */
	private static List<String> rows(Collection<Object> properties) {
		List<String> rows = new ArrayList<String>();
		for (Object row : properties) {
			rows.add(Arrays.toString((Object[]) row));
		}
		return rows;
	}
}
