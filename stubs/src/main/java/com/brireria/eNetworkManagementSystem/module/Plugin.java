/*
 * Stand-in for the network management core's Plugin type: the base class of every module the core
 * loads. It keeps the module's name and core reference and the managers its sensors and counters
 * are registered in.
 */
package com.brireria.eNetworkManagementSystem.module;

import com.brireria.eNetworkManagementSystem.probing.counter.CounterProbingModule;
import com.brireria.eNetworkManagementSystem.probing.sensor.SensorProbingModule;

import java.io.Serializable;

public abstract class Plugin implements Serializable {

	private String pluginName;

	private ICoreModule coreReference;

	protected final ModuleManager<SensorProbingModule> sensorManager = new ModuleManager<SensorProbingModule>();

	protected final ModuleManager<CounterProbingModule> counterManager = new ModuleManager<CounterProbingModule>();

	public Plugin() {
	}

	public Plugin(String pluginName, String description, String swfFile, String localeSwfFile, String iconFile,
			String smallIconFile, ICoreModule coreReference) {
		this.pluginName = pluginName;
		this.coreReference = coreReference;
	}

	public String getPluginName() {
		return pluginName;
	}

	public ICoreModule getCoreReference() {
		return coreReference;
	}

	public ModuleManager<SensorProbingModule> getSensorManager() {
		return sensorManager;
	}

	public ModuleManager<CounterProbingModule> getCounterManager() {
		return counterManager;
	}

	public abstract String getDeviceType();

	public abstract String getJarFile();

	public abstract Plugin discoverDevice(String ipAddress);
}
