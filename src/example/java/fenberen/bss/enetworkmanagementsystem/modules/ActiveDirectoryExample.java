/*
 * Runs the module once from the command line with main as the core: the anonymous ICoreModule
 * returns the settings list that step 2 fills, and the anonymous ModuleService sends property
 * requests to the discovered device. Settings flow into that list, which serves testConnection and
 * the property rows. They also flow into a params map keyed by code, which serves the sensor and,
 * copied per template, the counter. Probe and webpage failures are caught and printed, so the
 * later jobs still run.
 */
package fenberen.bss.enetworkmanagementsystem.modules;

import com.brireria.eNetworkManagementSystem.core.dto.CounterTemplateDTO;
import com.brireria.eNetworkManagementSystem.core.dto.DeviceDTO;
import com.brireria.eNetworkManagementSystem.core.dto.ManagedObjectDTO;
import com.brireria.eNetworkManagementSystem.core.dto.ManagedObjectSpecificDataDTO;
import com.brireria.eNetworkManagementSystem.core.dto.ProbingObjectDefinitionDTO;
import com.brireria.eNetworkManagementSystem.core.dto.ProbingObjectParameterDefinitionDTO;
import com.brireria.eNetworkManagementSystem.core.service.ModuleService;
import com.brireria.eNetworkManagementSystem.enums.CounterCategoryEnum;
import com.brireria.eNetworkManagementSystem.enums.SensorCategoryEnum;
import com.brireria.eNetworkManagementSystem.module.ICoreModule;
import com.brireria.eNetworkManagementSystem.probing.SelfDescribing;
import com.brireria.eNetworkManagementSystem.probing.counter.CounterProbingModule;
import com.brireria.eNetworkManagementSystem.probing.sensor.SensorProbingModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.jinterop.dcom.common.JISystem;

import fenberen.bss.enetworkmanagementsystem.modules.action.OpenWebpageForActiveDirectoryVersion;
import fenberen.bss.enetworkmanagementsystem.modules.counter.ActiveDirectoryCounter;
import fenberen.bss.enetworkmanagementsystem.modules.sensor.ActiveDirectorySensor;

/**
 * Does the network management core's part, and no more: loads the module, hands it the settings of
 * one managed object and runs each of its jobs on that object. Arguments: address, user, password.
 */
public class ActiveDirectoryExample {

	public static void main(String[] args) {
		// A missing argument becomes an empty string; with no address the host setting ends up
		// empty and step 4 skips all probing.
		String address = args.length > 0 ? args[0] : "";
		String user = args.length > 1 ? args[1] : "";
		String password = args.length > 2 ? args[2] : "";
		// Log4j gets a console appender, and both its root logger and j-Interop's
		// java.util.logging logger are raised to warning level, leaving mainly the printed results
		// on screen.
		BasicConfigurator.configure();
		Logger.getRootLogger().setLevel(org.apache.log4j.Level.WARN);
		JISystem.getLogger().setLevel(Level.WARNING);

		// 1. load the module
		ActiveDirectory.pluginInitialize();
		// The core returns this same list object, so what step 2 adds is what the plugin reads
		// later, whatever managed object id it asks for.
		final Collection<ManagedObjectSpecificDataDTO> settings = new ArrayList<ManagedObjectSpecificDataDTO>();
		ICoreModule core = new ICoreModule() {
			public Collection<ManagedObjectSpecificDataDTO> getManagedApplicationSpecificParameters(Long managedObjectId) {
				return settings;
			}
		};
		ActiveDirectory plugin = new ActiveDirectory(core, null, null);
		System.out.println("Plugin: " + plugin.getPluginName() + ", device type " + plugin.getDeviceType()
				+ ", device class " + plugin.getDeviceClass() + ", jar file " + plugin.getJarFile());

		// 2. the managed object's settings
		Map<String, Object> params = new HashMap<String, Object>();
		for (ManagedObjectSpecificDataDTO setting : plugin.getMoSpecificData()) {
			if ("user".equals(setting.getCode())) {
				setting.setValue(user);
			} else if ("password".equals(setting.getCode())) {
				setting.setValue(password);
			} else {
				// Only settings other than the credentials take the address: a host of %IP% with
				// address dc1 becomes dc1.
				setting.setValue(setting.getValue().replace("%IP%", address));
			}
			settings.add(setting);
			params.put(setting.getCode(), setting.getValue());
			System.out.println("Setting " + setting.getName() + ": "
					+ (setting.isDisplayAsPassword() ? "********" : setting.getValue()));
		}

		// 3. connection, properties and the webpage for the version
		final ActiveDirectory device = plugin.discoverDevice(address);
		System.out.println("Test connection: " + device.testConnection(settings));
		ManagedObjectDTO mo = new ManagedObjectDTO();
		mo.setId(1L);
		mo.setDeviceSubtype(device.getDeviceType());
		// Every request goes to the discovered device whatever subtype is passed, since only this
		// one module is loaded.
		ModuleService moduleService = new ModuleService() {
			public Collection<Object> loadManagedObjectPropertiesData(String deviceSubtype, ManagedObjectDTO managedObject) {
				return device.loadManagedObjectPropertiesData(managedObject);
			}
		};
		for (Object row : moduleService.loadManagedObjectPropertiesData(mo.getDeviceSubtype(), mo)) {
			System.out.println("Property: " + Arrays.deepToString((Object[]) row));
		}
		try {
			// With no version among the property rows the action throws a RuntimeException; it is
			// printed, so the sensor and the counters still run.
			System.out.println("Webpage: " + new OpenWebpageForActiveDirectoryVersion(moduleService)
					.openWebpageForActiveDirectoryVersion("https://support.example.com/active-directory/%VERSION%",
							"%VERSION%", mo));
		} catch (RuntimeException e) {
			System.out.println("Webpage: " + e.getMessage());
		}

		// 4. the sensor and the counter
		SensorProbingModule sensor = plugin.getSensorManager().get(
				SensorCategoryEnum.MODULE_SPECIFIC_SENSORS.getToken(), ActiveDirectorySensor.getName());
		CounterProbingModule counter = plugin.getCounterManager().get(
				CounterCategoryEnum.APPLICATION_COUNTERS.getToken(), ActiveDirectoryCounter.getName());
		printDefinition(sensor, address);
		printDefinition(counter, address);
		// validateParam returns the parameter's name for an unusable value and an empty string
		// otherwise, so a returned host means no host was given.
		if ("host".equals(sensor.validateParam("host", params.get("host")))) {
			System.out.println("The host is missing: nothing is probed.");
		} else {
			try {
				System.out.println("Sensor: " + sensor.probe(new DeviceDTO(), 1L, params, 10000, false, true));
			} catch (Throwable t) {
				System.out.println("Sensor: " + t.getMessage());
			}
			for (CounterTemplateDTO template : plugin.getDeviceCounterTemplatesV2()) {
				// A fresh copy per template keeps one template's namespace and query out of the
				// next; the template's keys overwrite settings with the same code.
				Map<String, Object> counterParams = new HashMap<String, Object>(params);
				counterParams.putAll(template.getParams());
				try {
					System.out.println("Counter " + template.getName() + ": "
							+ counter.probeStatistics(new DeviceDTO(), 1L, counterParams, 10000));
				} catch (Throwable t) {
					System.out.println("Counter " + template.getName() + ": " + t.getMessage());
				}
			}
		}

		// 5. unload the module
		ActiveDirectory.pluginFinalize();
	}

	/**
	 * Prints a self-description as its name plus the comma-joined parameter names, for example
	 * Active Directory Counter (parameters: WMI namespace, query); the sensor's list is empty.
	 */
	private static void printDefinition(SelfDescribing module, String address) {
		ProbingObjectDefinitionDTO definition = module.getDefinition("en", 1L, address, true);
		StringBuilder names = new StringBuilder();
		for (ProbingObjectParameterDefinitionDTO parameter : definition.getParameters()) {
			names.append(names.length() == 0 ? "" : ", ").append(parameter.getName());
		}
		System.out.println("Definition: " + definition.getName() + " (parameters: " + names + ")");
	}
}
