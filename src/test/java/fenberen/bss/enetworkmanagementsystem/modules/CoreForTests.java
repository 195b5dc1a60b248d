/*
 * Plays the core for the tests: each instance holds three settings and a plugin whose core returns
 * exactly that collection. It hands out a params map, the sensor and the counter built from them.
 * MANAGED_OBJECT is one shared object for property loads. writeStoppedNetlogonHost writes a second
 * machine file and repoints wmi.hosts, which callers must clear afterwards.
 */
package fenberen.bss.enetworkmanagementsystem.modules;

import com.brireria.eNetworkManagementSystem.core.dto.ManagedObjectDTO;
import com.brireria.eNetworkManagementSystem.core.dto.ManagedObjectSpecificDataDTO;
import com.brireria.eNetworkManagementSystem.enums.CounterCategoryEnum;
import com.brireria.eNetworkManagementSystem.enums.SensorCategoryEnum;
import com.brireria.eNetworkManagementSystem.module.ICoreModule;
import com.brireria.eNetworkManagementSystem.probing.counter.CounterProbingModule;
import com.brireria.eNetworkManagementSystem.probing.sensor.SensorProbingModule;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import fenberen.bss.enetworkmanagementsystem.modules.counter.ActiveDirectoryCounter;
import fenberen.bss.enetworkmanagementsystem.modules.sensor.ActiveDirectorySensor;

/**
 * Does the core's part in the tests: loads the module with the settings of one managed object, as
 * the core hands them, and takes its sensor and counter from the plugin's managers.
 */
class CoreForTests {

	static final ManagedObjectDTO MANAGED_OBJECT = new ManagedObjectDTO();

	static {
		MANAGED_OBJECT.setId(1L);
		// Set once here and never changed, so all tests may pass it freely.
		MANAGED_OBJECT.setDeviceSubtype(ActiveDirectory.MODULE_CLASS_NAME);
	}

	/**
	 * The core hands back this very collection, so its contents at the time of a call are what the
	 * plugin sees.
	 */
	final Collection<ManagedObjectSpecificDataDTO> settings;

	final ActiveDirectory plugin;

	CoreForTests(String host, String password) {
		settings = new ArrayList<ManagedObjectSpecificDataDTO>();
		settings.add(setting("host", host));
		// The user carries a domain prefix, while the dc2 file's account is plain monitor.
		settings.add(setting("user", "CORP\\monitor"));
		settings.add(setting("password", password));
		plugin = new ActiveDirectory(new ICoreModule() {
			public Collection<ManagedObjectSpecificDataDTO> getManagedApplicationSpecificParameters(Long managedObjectId) {
				return settings;
			}
		}, null, null);
	}

	private static ManagedObjectSpecificDataDTO setting(String code, String value) {
		ManagedObjectSpecificDataDTO setting = new ManagedObjectSpecificDataDTO();
		setting.setCode(code);
		setting.setValue(value);
		return setting;
	}

	/**
	 * A new map on each call, so a test may add template or query entries without touching any
	 * other call.
	 */
	Map<String, Object> params() {
		Map<String, Object> params = new HashMap<String, Object>();
		for (ManagedObjectSpecificDataDTO setting : settings) {
			params.put(setting.getCode(), setting.getValue());
		}
		return params;
	}

	SensorProbingModule sensor() {
		return plugin.getSensorManager().get(SensorCategoryEnum.MODULE_SPECIFIC_SENSORS.getToken(),
				ActiveDirectorySensor.getName());
	}

	CounterProbingModule counter() {
		return plugin.getCounterManager().get(CounterCategoryEnum.APPLICATION_COUNTERS.getToken(),
				ActiveDirectoryCounter.getName());
	}

	/**
	 * Writes host dc2 into folder and points the WMI stand-in at it: a Windows Server 2008 R2
	 * machine with only the root\CIMV2 namespace, whose Net Logon service is stopped.
	 */
	static void writeStoppedNetlogonHost(File folder) throws IOException {
		// The lines before the first section give the account that WMIUtils checks, user monitor
		// with password secret, so only the secret password connects.
		StringBuilder text = new StringBuilder("user=monitor\npassword=secret\n");
		// Only root\CIMV2 sections are written, so getWbemServices finds no
		// root\MicrosoftActiveDirectory and fails with an invalid namespace error.
		text.append("[root\\CIMV2 Win32_OperatingSystem]\nName=Microsoft Windows Server 2008 R2 Standard|C:\\Windows\n");
		text.append("[root\\CIMV2 Win32_PerfFormattedData_PerfProc_Process]\nIDProcess=500\nPercentProcessorTime=2\n");
		// Ten services, the count the property test expects as Win32_Service rows.
		for (String service : new String[] { "W32Time", "Dnscache", "NtFrs", "IsmServ", "kdc", "SamSs", "lanmanserver",
				"lanmanworkstation", "RpcSs", "Netlogon" }) {
			boolean netlogon = service.equals("Netlogon");
			// Only Netlogon gets a display name of its own and the Stopped state; the others show
			// their service name and run.
			text.append("[root\\CIMV2 Win32_Service]\nName=" + service + "\nDisplayName=" + (netlogon ? "Net Logon" : service)
					+ "\nState=" + (netlogon ? "Stopped" : "Running") + "\nProcessId=500\n");
		}
		Files.write(new File(folder, "dc2.txt").toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
		// WMIUtils looks for the host name plus .txt in this folder on each connection.
		System.setProperty("wmi.hosts", folder.getPath());
	}
}
