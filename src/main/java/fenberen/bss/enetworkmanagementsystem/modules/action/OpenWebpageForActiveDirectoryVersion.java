/*
 * Turns a URL template into a concrete address for an Active Directory managed object, based on
 * the schema version recorded in its properties. The ModuleService supplies the property rows, a
 * helper finds the "version" entry of type ActiveDirectory, and the result is written into the
 * URL. A missing version ends in a RuntimeException whose message comes from the object's
 * pluginError row when there is one.
 */
package fenberen.bss.enetworkmanagementsystem.modules.action;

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
	 * regExHandler is replaced literally, at every occurrence, not matched as a pattern. A null
	 * url or regExHandler on the success path throws NullPointerException.
	 */
	public String openWebpageForActiveDirectoryVersion(String url, String regExHandler, ManagedObjectDTO mo){
		
		Collection<Object> properties = moduleService.loadManagedObjectPropertiesData(mo.getDeviceSubtype(), mo);
		
		String version = getPropertyValue(properties, "ActiveDirectory", "version");
		String result = "";
		String param = "";
		
		if(version != null && !version.isEmpty()){
			// Stripping the prefix and keeping two characters turns "Active Directory Schema
			// Version: 44" into "44". Fewer than two remaining characters throw
			// StringIndexOutOfBoundsException.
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
			// Versions not listed above keep param empty.
			result = url.replace(regExHandler, param);
			logger.debug("Opening webpage: " + result);
			return result;
		} else {
			// Without a version, the first pluginError row supplies the message. Otherwise a fixed
			// message is used.
			String errorMessage = getPropertyNameAndValue(properties, "pluginError");
			if(errorMessage != null && !errorMessage.isEmpty()){
				throw new RuntimeException(errorMessage);
			} else {
				throw new RuntimeException("Cannot obtain Active Directory version.");
			}
		}
	}
	
	/**
	 * Returns the third element of the first row whose first two elements equal propType and
	 * propName, or null. A row with a null type throws NullPointerException.
	 */
	@SuppressWarnings({ "rawtypes", "unused", "static-access" })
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
	 * Returns "name value" for the first row of the given type, whatever its name, or null when
	 * there is none.
	 */
	@SuppressWarnings({ "rawtypes", "unused", "static-access" })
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
