/*
 * Reads one numeric value from a Windows host over WMI for the counter framework. probeStatistics
 * opens a DCOM session, connects to the namespace named in params and runs the query from params.
 * It returns the first result string once that string parses as a float, and destroys the session
 * whether the probe succeeds or fails. getDefinition advertises the two query parameters the probe
 * reads, and validateParam checks the host entry.
 */
package fenberen.bss.enetworkmanagementsystem.modules.counter;

import com.brireria.eNetworkManagementSystem.core.dto.DeviceDTO;
import com.brireria.eNetworkManagementSystem.core.dto.ProbingObjectDefinitionDTO;
import com.brireria.eNetworkManagementSystem.core.dto.ProbingObjectParameterDefinitionDTO;
import com.brireria.eNetworkManagementSystem.core.exception.VxGeneralException;
import com.brireria.eNetworkManagementSystem.core.utils.WMIUtils;
import com.brireria.eNetworkManagementSystem.enums.CredentialType;
import com.brireria.eNetworkManagementSystem.module.CoreReferenceRequired;
import com.brireria.eNetworkManagementSystem.module.ICoreModule;
import com.brireria.eNetworkManagementSystem.probing.SelfDescribing;
import com.brireria.eNetworkManagementSystem.probing.counter.CounterProbingModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jinterop.dcom.core.JISession;
import org.jinterop.dcom.impls.automation.IJIDispatch;

public class ActiveDirectoryCounter implements CounterProbingModule, SelfDescribing, CoreReferenceRequired {

	/**
	 * Used as both the name and the type in getDefinition.
	 */
	private static final String counterName = "Active Directory Counter";
	
	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(ActiveDirectoryCounter.class);

	// =============== Core references
	// =================================================================================================
	private ICoreModule coreReference = null;

	public void setCoreReference(ICoreModule coreReference) {
		this.coreReference = coreReference;
	}

	public ICoreModule getCoreReference() {
		return coreReference;
	}

	// =============== Self describing ===============
	public static String getName() {
		return counterName;
	}

	/**
	 * Always returns null.
	 */
	public Map<String, Object> getParams(Long managedObjectId, Map<String, Object> queryContext) {
		return null;
	}

	public CredentialType getCredentialType() {
		return CredentialType.NO_CREDENTIAL;
	}
	
	/**
	 * Group probing is not supported: every call throws RuntimeException.
	 */
	public String[] probeStatisticsGroup(DeviceDTO device, Long managedObjectId, Map<String, Object> params,
			Integer timeout) throws Throwable {
		throw new RuntimeException("not implemented");
	}

	// =============== Counter methods
	// =======================================================================================================
	public String probeStatistics(DeviceDTO device, Long managedObjectId, Map<String, Object> params, Integer timeout)
			throws Throwable {
		// The probe reads host, user, password, "WMI namespace" and "query" from params. The
		// timeout argument is not used.
		String value = null;

		logger.info("Active Directory counter started");
		
		String host = (String) params.get("host");
		String user = (String) params.get("user");
		String pass = (String) params.get("password");
		
		String wmiNamespace = (String) params.get("WMI namespace");
		String query = (String) params.get("query");
		
		String domain = "";
		
		try {
			JISession dcomSession = null;
			try {
				//Split user and domain
				if (user.contains("\\")) {
					domain = user.substring(0, user.indexOf('\\'));
					user = user.substring(user.indexOf('\\') + 1, (user.length()));
				}
				else {
					domain = host;
				}
				
				// The session has to exist before getWbemServices can use it. From here on, the
				// finally block owns its cleanup.
				dcomSession = WMIUtils.init(domain, user, pass);
				IJIDispatch wbemServices = WMIUtils.getWbemServices(dcomSession, domain, host, wmiNamespace);
				String[] result = WMIUtils.executeQuery(wbemServices, query);
															
				try {
					// Only the first element is used. parseFloat merely validates, so "12.5" is
					// returned as the string "12.5". An empty result array and a non-numeric value
					// both end here, for example as "Numeric value expected: null" when nothing
					// came back.
					value = result[0];
					Float.parseFloat(value);					
				}
				catch (Exception e) {
					throw new Exception("Numeric value expected: " + value);
				} 
				
			} finally {
				// Runs on success and failure alike. Errors while destroying the session are
				// printed rather than thrown, so they never replace the probe's own result or
				// exception.
				if (dcomSession != null) {
					try {
						JISession.destroySession(dcomSession);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		} catch (Throwable t) {
			// Every failure, including the numeric check, is rethrown as VxGeneralException with
			// t's message and t's cause, not t itself.
			throw new VxGeneralException(t.getMessage(), t.getCause());
		}
		
		logger.info("Active Directory counter finished");
		
		return value;
	}

	// =============== SelfDescribing methods
	// ============================================================================================
	@SuppressWarnings("static-access")
	public ProbingObjectDefinitionDTO getDefinition(String lang, Long managedObjectId, String address,
			boolean populateParameters) {
		// Name and type both come from getName, and the credential type is NO_CREDENTIAL.
		ProbingObjectDefinitionDTO result = new ProbingObjectDefinitionDTO();

		result.setCredentialType(getCredentialType());
		result.setName(getName());
		result.setType(getName());

		// Parameter definitions are built only on request. Their names are the exact keys
		// probeStatistics reads from params.
		if (populateParameters) {
			Collection<ProbingObjectParameterDefinitionDTO> params = new ArrayList<ProbingObjectParameterDefinitionDTO>();
			ProbingObjectParameterDefinitionDTO param = null;

			param = new ProbingObjectParameterDefinitionDTO("WMI namespace", "String", "", true);
			params.add(param);
			param = new ProbingObjectParameterDefinitionDTO("query", "String", "", true);
			params.add(param);
			
			result.setParameters(params);
		}

		return result;
	}

	// =============== Prepare counter method
	// ===================================================================================================
	public String validateParam(String paramName, Object paramValue) {
		// For "host", returns "host" when the value is null or empty and "" otherwise. Any other
		// parameter name yields the decimal string of its String.hashCode.
		String result = "";

		// validate only primary parameters
		if (paramName.compareTo("host") == 0) {
			if (paramValue == null || paramValue.toString().length() == 0) {
				result = paramName;
			}
		} else {
			result = String.valueOf(paramName.hashCode());
		}
		return result;
	}
}
