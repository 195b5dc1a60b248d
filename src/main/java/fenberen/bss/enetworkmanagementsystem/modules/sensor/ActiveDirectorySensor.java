/*
 * Checks that a fixed set of Windows services used by Active Directory are running on a host, and
 * reports how long the check took. probe splits the login into domain and user, opens a DCOM
 * session to the root\CIMV2 WMI namespace and queries Win32_Service once per service name. It
 * fails with a list of display names of every service whose State is not "Running". On success it
 * returns the elapsed milliseconds as a Float, and the session is destroyed in every case.
 */
package fenberen.bss.enetworkmanagementsystem.modules.sensor;

import com.brireria.eNetworkManagementSystem.core.dto.DeviceDTO;
import com.brireria.eNetworkManagementSystem.core.dto.ProbingObjectDefinitionDTO;
import com.brireria.eNetworkManagementSystem.core.dto.ProbingObjectParameterDefinitionDTO;
import com.brireria.eNetworkManagementSystem.core.exception.TimeoutException;
import com.brireria.eNetworkManagementSystem.core.exception.VxGeneralException;
import com.brireria.eNetworkManagementSystem.core.utils.WMIUtils;
import com.brireria.eNetworkManagementSystem.enums.CredentialType;
import com.brireria.eNetworkManagementSystem.module.CoreReferenceRequired;
import com.brireria.eNetworkManagementSystem.module.ICoreModule;
import com.brireria.eNetworkManagementSystem.probing.SelfDescribing;
import com.brireria.eNetworkManagementSystem.probing.sensor.SensorProbingModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jinterop.dcom.core.JISession;
import org.jinterop.dcom.impls.automation.IJIDispatch;

public class ActiveDirectorySensor implements SensorProbingModule, CoreReferenceRequired, SelfDescribing {

	/**
	 * Used as both name and type in getDefinition.
	 */
	private static final String sensorName = "Active Directory Sensor";
	
	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(ActiveDirectorySensor.class);

	// =============== Core references
	// =================================================================================================
	private ICoreModule coreReference = null;

	/**
	 * Holds the device from the latest probe call and is overwritten on each call.
	 */
	@SuppressWarnings("unused")
	private DeviceDTO device;

	// =============== Self describing
	// =======================================================================================================
	public static String getName() {
		return sensorName;
	}

	public CredentialType getCredentialType() {
		return CredentialType.NO_CREDENTIAL;
	}

	public void setCoreReference(ICoreModule coreReference) {
		this.coreReference = coreReference;
	}

	public ICoreModule getCoreReference() {
		return this.coreReference;
	}

	// =============== Sensor methods
	// ===========================================================================================================
	public Float probe(DeviceDTO device, Long managedObjectId, Map<String, Object> params, Integer timeout,
			boolean discoveryLaunch, boolean acquireSingleSample) throws TimeoutException {		
		this.device = device;

		long start = 0;
		long timeElapsed = 0;
		boolean timeoutException = false;
		Float value = null;

		String host = (String) params.get("host");
		String user = (String) params.get("user");
		String pass = (String) params.get("password");
		
		String domain = "";
		
		logger.info("Active Directory sensor started");
		// The clock starts before the session is set up, so the elapsed time covers connecting,
		// session creation and all ten queries.
		start = System.currentTimeMillis();
		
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
				
				dcomSession = WMIUtils.init(domain, user, pass);

				IJIDispatch wbemServices = WMIUtils.getWbemServices(dcomSession, domain, host, "root\\CIMV2");

				// The ten service names are matched against the Name key of Win32_Service.
				String[] serviceNames = { "W32Time", "Dnscache", "NtFrs", "IsmServ", "kdc",
						"SamSs", "lanmanserver", "lanmanworkstation", "RpcSs", "Netlogon" };

				// Each row is replaced wholesale by the array executeQuery returns. Index 0 is
				// read as DisplayName and index 1 as State, following the SELECT order. A result
				// with fewer than two entries throws ArrayIndexOutOfBoundsException in the check
				// loop.
				String[][] results = new String[serviceNames.length][2];

				String query;

				for (int i = 0; i < serviceNames.length; i++) {
					// The service name is placed in double quotes inside the WQL WHERE clause,
					// which issues one query per service.
					query = "SELECT DisplayName, State FROM Win32_Service WHERE Name=\"" + serviceNames[i] + "\"";
					results[i] = WMIUtils.executeQuery(wbemServices, query);
				}
				
				String notRunningServices = "";
				
				for (int i = 0; i < serviceNames.length; i++) {
					// Any State other than exactly "Running", such as "Stopped", appends the
					// display name followed by ", ".
					if(!results[i][1].equals("Running")){
						notRunningServices = notRunningServices + results[i][0] + ", ";					
					}
				}
				
				if(!notRunningServices.equals("")){
					// Drops the trailing ", ", so stopped services A and B give "A, B". The same
					// text is logged and thrown.
					notRunningServices = notRunningServices.substring(0, notRunningServices.length() - 2);
					logger.error("Following neccessary services for Active Directory are not running: "+notRunningServices);
					throw new Exception("Following neccessary services for Active Directory are not running: "+notRunningServices);
				}
				
				// Reached only when every service is running. A failed check leaves timeElapsed at
				// 0.
				timeElapsed = System.currentTimeMillis() - start;

			} finally {
				// Runs on success and failure. Errors while destroying the session are printed, so
				// they never mask the probe's result or exception.
				if (dcomSession != null) {
					try {
						JISession.destroySession(dcomSession);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		} catch (Throwable t) {
			// timeoutException starts false, and in that case every failure, including the
			// not-running list, becomes a VxGeneralException with t's message and t's cause.
			if (timeoutException)
				throw new TimeoutException("Active Directory does not respond in " + timeout + "ms.");
			else
				throw new VxGeneralException(t.getMessage(), t.getCause());
		}
		// A check finishing within the same millisecond would measure 0. It is raised to 1, so a
		// successful probe returns at least 1.0.
		if (timeElapsed == 0) {
			timeElapsed = 1;
		}
		value = (float) timeElapsed;
		return value;
	}

	/**
	 * Always returns null.
	 */
	public Map<String, Object> getParams(Long managedObjectId, Map<String, Object> queryContext) {
		return null;
	}
	
	// =============== SelfDescribing methods
	// ===========================================================================================
		@SuppressWarnings("static-access")
		public ProbingObjectDefinitionDTO getDefinition(String lang, Long managedObjectId, String address,
				boolean populateParameters) {
			ProbingObjectDefinitionDTO result = new ProbingObjectDefinitionDTO();

			result.setCredentialType(getCredentialType());
			result.setName(getName());
			result.setType(getName());

			// When parameters are requested, the sensor reports an empty list.
			if (populateParameters) {
				Collection<ProbingObjectParameterDefinitionDTO> params = new ArrayList<ProbingObjectParameterDefinitionDTO>();
				
				result.setParameters(params);
			}

			return result;
		}
		
		// =============== Prepare sensor method
		// ===================================================================================================
		public String validateParam(String paramName, Object paramValue) {
			// For "host", returns "host" when the value is null or empty and "" otherwise. Any
			// other name yields the decimal string of its String.hashCode.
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
