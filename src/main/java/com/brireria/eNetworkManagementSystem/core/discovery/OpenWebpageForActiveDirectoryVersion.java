/*
 * Builds a webpage address for an Active Directory managed object from the object's stored
 * properties. openWebpageForActiveDirectoryVersion loads the object's property rows through the
 * ModuleService and looks up the ActiveDirectory "version" row with getPropertyValue. When that
 * row is present, a parameter is substituted into the caller's URL. When it is absent, the
 * object's pluginError row, read by getPropertyNameAndValue, becomes the exception message.
 */
package com.brireria.eNetworkManagementSystem.core.discovery;

import com.brireria.eNetworkManagementSystem.core.dto.ManagedObjectDTO;
import com.brireria.eNetworkManagementSystem.core.service.ModuleService;

import java.util.Collection;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class OpenWebpageForActiveDirectoryVersion {
	
	private static final Logger logger = Logger.getLogger(OpenWebpageForActiveDirectoryVersion.class);
	
	private ModuleService moduleService;
	
	public OpenWebpageForActiveDirectoryVersion(ModuleService moduleService) {
		this.moduleService = moduleService;
	}
	
	/**
	 * Returns url with every literal occurrence of regExHandler replaced. String.replace does not
	 * treat it as a regular expression. Throws RuntimeException when the version property is
	 * missing or empty.
	 */
	public String openWebpageForActiveDirectoryVersion(String url, String regExHandler, ManagedObjectDTO mo){
		
		Collection<Object> properties = moduleService.loadManagedObjectPropertiesData(mo.getDeviceSubtype(), mo);
		
		String version = getPropertyValue(properties, "ActiveDirectory", "version");
		String result = "";
		String param = "";
		
		// A non-empty version loses its prefix and keeps only its first two characters. A
		// remainder shorter than two characters throws StringIndexOutOfBoundsException.
		if(version != null && !version.isEmpty()){
			// version is: Active Directory Schema Version: 30
			version = version.replace("Active Directory Schema Version: ", "").substring(0,2);
			if(version.equals("13")){
				param = "";
			} else if(version.equals("30")){
				param = "";
			} else if(version.equals("31")){
				param = "";
			} else if(version.equals("44")){
				param = "";
			} else if(version.equals("51")){
				param = "";
			}
			// A version outside the five listed leaves param at its empty default.
			result = url.replace(regExHandler, param);
			logger.debug("Opening webpage: " + result);
			return result;
		} else {
			String errorMessage = getPropertyNameAndValue(properties, "pluginError");
			if(errorMessage != null && !errorMessage.isEmpty()){
				throw new RuntimeException(errorMessage);
			} else {
				throw new RuntimeException("Cannot obtain Active Directory version.");
			}
		}
	}
	
	/**
	 * Each row is cast to Object[] holding type, name and value Strings at indexes 0, 1 and 2.
	 * Returns the value of the first row matching both type and name, or null when none does.
	 */
	private String getPropertyValue(Collection<Object> properties, String propType, String propName){
		Iterator<Object> it = properties.iterator();
		while(it.hasNext()) {
			Object[] objTab = (Object[]) it.next();
			String type = (String) objTab[0];
			String name = (String) objTab[1];
			String value = (String) objTab[2];
			if(type.equals(propType) && name.equals(propName)) {
				return value;
			}
		}
		return null;
	}
	
	/**
	 * Matches on type alone and joins the first matching row's name and value with a space, so a
	 * row named "error" with value "timeout" yields "error timeout". Returns null when no row has
	 * that type.
	 */
	private String getPropertyNameAndValue(Collection<Object> properties, String propType){
		Iterator<Object> it = properties.iterator();
		while(it.hasNext()) {
			Object[] objTab = (Object[]) it.next();
			String type = (String) objTab[0];
			String name = (String) objTab[1];
			String value = (String) objTab[2];
			if(type.equals(propType)) {
				return name + " " + value;
			}
		}
		return null;
	}

}
