/*
 * Plugs Active Directory monitoring into the host management system. It declares the host, user
 * and password settings a managed object needs, and uses them to read inventory over WMI through
 * DCOM sessions. loadManagedObjectPropertiesData first queries root\MicrosoftActiveDirectory and
 * then root\CIMV2, using query lists built by setQueryAndParams. It then opens a session of its
 * own to add a processor-time reading to each service row and to derive a schema version text from
 * the operating system name. Results and errors are gathered as small arrays through the
 * saveAttribute overloads, counter templates all poll the NTDS performance class, and
 * testConnection opens both namespaces in turn.
 */
package fenberen.bss.enetworkmanagementsystem.modules;

import com.brireria.eNetworkManagementSystem.core.counter.common.CounterHelper;
import com.brireria.eNetworkManagementSystem.core.dto.CounterTemplateDTO;
import com.brireria.eNetworkManagementSystem.core.dto.ManagedObjectDTO;
import com.brireria.eNetworkManagementSystem.core.dto.ManagedObjectSpecificDataDTO;
import com.brireria.eNetworkManagementSystem.core.utils.WMIUtils;
import com.brireria.eNetworkManagementSystem.enums.CounterCategoryEnum;
import com.brireria.eNetworkManagementSystem.enums.SensorCategoryEnum;
import com.brireria.eNetworkManagementSystem.module.CounterTemplateProvider;
import com.brireria.eNetworkManagementSystem.module.ICoreModule;
import com.brireria.eNetworkManagementSystem.module.IPluginApplication;
import com.brireria.eNetworkManagementSystem.module.MoSpecificDataAware;
import com.brireria.eNetworkManagementSystem.module.Plugin;
import com.brireria.eNetworkManagementSystem.module.PluginConnectionTestProvider;
import com.brireria.eNetworkManagementSystem.utils.RawSqlSupport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jinterop.dcom.common.JIException;
import org.jinterop.dcom.core.JISession;
import org.jinterop.dcom.impls.automation.IJIDispatch;

import fenberen.bss.enetworkmanagementsystem.modules.counter.ActiveDirectoryCounter;
import fenberen.bss.enetworkmanagementsystem.modules.sensor.ActiveDirectorySensor;

/**
 * Each instance registers its sensor and counter during construction, so either constructor leaves
 * the inherited sensor and counter managers populated. The class keeps no per-device state:
 * connection values are read from the core on every load and from the passed parameters on every
 * test, so one instance can serve repeated calls for different managed objects.
 */
@RawSqlSupport(MySQL = true, Oracle = true)
public class ActiveDirectory extends Plugin implements IPluginApplication,
		CounterTemplateProvider, MoSpecificDataAware,
		PluginConnectionTestProvider {
	private static final long serialVersionUID = 0L;

	/**
	 * One logger for the class. Namespace failures during a load are logged at info level, while
	 * only the final attribute step and testConnection log at error level, so a failed namespace
	 * does not show up as an error in the log.
	 */
	private static final Logger logger = Logger
			.getLogger(ActiveDirectory.class);

	/**
	 * Fully qualified class name, reported by getDeviceClass.
	 */
	public static final String MODULE_CLASS = ActiveDirectory.class.getName();
	/**
	 * Simple class name, used as the device type and as the stem of the four resource file names
	 * that the second constructor passes to Plugin, for example ActiveDirectoryPlugin.swf and
	 * ActiveDirectory-small.png.
	 */
	public static final String MODULE_CLASS_NAME = ActiveDirectory.class
			.getSimpleName();
	/**
	 * Reported by getJarFile as a fixed string, so renaming the built jar means changing this
	 * literal too.
	 */
	public static final String MODULE_FILE = "activedirectory-module.jar";
	/**
	 * Name and description are the same literal, and both are handed to the Plugin constructor.
	 */
	public static final String MODULE_NAME = "Active Directory";
	public static final String MODULE_DESCRIPTION = "Active Directory";

	/**
	 * Default construction: Plugin sets itself up with its own defaults, then the sensor and
	 * counter are registered. The registration calls use the inherited managers, so these must
	 * already exist when super() returns.
	 */
	public ActiveDirectory() {
		super();

		initializeSensors();
		initializeCounters();
	}

	/**
	 * Passes the name, description, four resource names built from MODULE_CLASS_NAME and the core
	 * reference up to Plugin, then registers the sensor and counter exactly as the no-argument
	 * constructor does.
	 */
	public ActiveDirectory(ICoreModule coreReference,
			Class localActionResponseDTO, Class deviceDTO) {
		super(MODULE_NAME, MODULE_DESCRIPTION,
				MODULE_CLASS_NAME + "Plugin.swf", MODULE_CLASS_NAME
						+ "PluginLocale.swf", MODULE_CLASS_NAME + ".png",
				MODULE_CLASS_NAME + "-small.png", coreReference);

		initializeSensors();
		initializeCounters();
	}

	/**
	 * Static lifecycle hooks that do no work; both report success unconditionally.
	 */
	public static boolean pluginInitialize() {
		return true;
	}

	public static boolean pluginFinalize() {
		return true;
	}

	/**
	 * Reports the fully qualified name, while getDeviceType reports the simple name.
	 */
	public String getDeviceClass() {
		return MODULE_CLASS;
	}

	@Override
	public String getDeviceType() {
		return MODULE_CLASS_NAME;
	}

	@Override
	public String getJarFile() {
		return MODULE_FILE;
	}

	/**
	 * Provides device discovery by returning a new plugin instance bound to
	 * the core reference.
	 */
	@Override
	public ActiveDirectory discoverDevice(String ipAddress) {
		// The returned instance is built with this instance's core reference, so discovery at any
		// address yields a plugin wired to the same core, with its own freshly registered sensor
		// and counter.
		return new ActiveDirectory(getCoreReference(), null, null);
	}

	/**
	 * Called from both constructors. The logged plugin name comes from Plugin, so the default
	 * constructor logs whatever name Plugin holds after its no-argument setup.
	 */
	public void initializeSensors() {
		logger.info("Sensor initialization for: " + getPluginName());

		// Registers one sensor under the module-specific category token, keyed by the sensor's own
		// name. Calling this method a second time would add the same key again, with whatever
		// effect the manager gives a duplicate.
		sensorManager.add(SensorCategoryEnum.MODULE_SPECIFIC_SENSORS.getToken(),
				new ActiveDirectorySensor(),
				ActiveDirectorySensor.getName());

		logger.info("Sensor initialization for: " + getPluginName() + " done.");
	}

	/**
	 * Called from both constructors, right after initializeSensors.
	 */
	public void initializeCounters() {
		logger.info("Counter initialization for: " + getPluginName());

		// The counter is registered under the same name that getDeviceCounterTemplatesV2 uses as
		// its counter type, which is what ties those templates to this counter.
		counterManager.add(CounterCategoryEnum.APPLICATION_COUNTERS.getToken(),
				new ActiveDirectoryCounter(),
				ActiveDirectoryCounter.getName());

		logger.info("Counter initialization for: " + getPluginName() + " done.");
	}

	/**
	 * Builds three new descriptors on every call, so callers may change them freely. The codes
	 * host, user and password are the exact keys that loadManagedObjectPropertiesData and
	 * testConnection look for. Renaming a code here leaves the matching value empty in both
	 * methods, and no error is raised.
	 */
	@Override
	public Collection<ManagedObjectSpecificDataDTO> getMoSpecificData() {

		Collection<ManagedObjectSpecificDataDTO> result = new ArrayList<ManagedObjectSpecificDataDTO>();
		ManagedObjectSpecificDataDTO param = new ManagedObjectSpecificDataDTO();

		// The descriptors carry data orders 1, 3 and 4 and are added to the list in that order.
		param.setDataOrder(1);
		param.setName("Host");
		param.setCode("host");
		// The host default is the literal %IP%. Neither the load nor the test method substitutes
		// anything, so they use whatever value the core hands back for this code.
		param.setValue("%IP%");
		result.add(param);

		param = new ManagedObjectSpecificDataDTO();
		param.setDataOrder(3);
		param.setName("User");
		param.setCode("user");
		// User and password default to empty. A user written as DOMAIN\name is later split by the
		// load and test methods into a domain and an account.
		param.setValue("");
		result.add(param);

		param = new ManagedObjectSpecificDataDTO();
		param.setDataOrder(4);
		param.setName("Password");
		param.setCode("password");
		param.setValue("");
		// Only the password descriptor is flagged for masked display.
		param.setDisplayAsPassword(true);
		result.add(param);

		return result;
	}

	/**
	 * Fills three caller-owned lists for one namespace. wmiQuery gets one WQL statement per WMI
	 * class, and wmiParams gets one String[] per statement from WMIUtils.getParams, so index i of
	 * both lists describes the same class. The namespace must equal one of two literals exactly;
	 * any other value, including a different letter case, leaves all three lists unchanged, and a
	 * null namespace throws NullPointerException. The lists are appended to and never cleared
	 * here.
	 */
	public void setQueryAndParams(ArrayList<String> wmiQuery, ArrayList<String> paramsList, ArrayList<String[]> wmiParams, String wmiNamespace) {

		if (wmiNamespace.equals("root\\MicrosoftActiveDirectory")) {

			// root\MicrosoftActiveDirectory
			wmiQuery.add("SELECT * FROM Microsoft_LocalDomainInfo");
			// For every class the class name goes into paramsList ahead of its property names. The
			// load method later relies on a row's class name to tell operating-system rows from
			// service rows.
			paramsList.add("Microsoft_LocalDomainInfo");

			paramsList.add("DCname");
			paramsList.add("DNSname");
			paramsList.add("FlatName");
			paramsList.add("SID");
			paramsList.add("TreeName");
			// getParams turns paramsList into the array stored next to the query just added. This
			// method never clears paramsList itself, so each following class appends to whatever
			// getParams leaves in the list.
			wmiParams.add(WMIUtils.getParams(paramsList));

			wmiQuery.add("SELECT * FROM Microsoft_DomainTrustStatus");
			paramsList.add("Microsoft_DomainTrustStatus");

			paramsList.add("FlatName");
			paramsList.add("SID");
			paramsList.add("TrustAttributes");
			paramsList.add("TrustDirection");
			paramsList.add("TrustedDCName");
			paramsList.add("TrustedDomain");
			paramsList.add("TrustIsOk");
			paramsList.add("TrustStatus");
			paramsList.add("TrustStatusString");
			paramsList.add("TrustType");
			wmiParams.add(WMIUtils.getParams(paramsList));

			wmiQuery.add("SELECT * FROM Microsoft_TrustProvider");
			paramsList.add("Microsoft_TrustProvider");

			paramsList.add("ReturnAll");
			paramsList.add("TrustCheckLevel");
			paramsList.add("TrustListLifetime");
			paramsList.add("TrustStatusLifetime");
			wmiParams.add(WMIUtils.getParams(paramsList));

			wmiQuery.add("SELECT * FROM MSAD_ReplPendingOp");
			paramsList.add("MSAD_ReplPendingOp");

			paramsList.add("DsaAddress");
			paramsList.add("DsaDN");
			paramsList.add("DsaObjGuid");
			paramsList.add("NamingContextDN");
			paramsList.add("NamingContextObjGuid");
			paramsList.add("OpStartTime");
			paramsList.add("Options");
			paramsList.add("OpType");
			paramsList.add("PositionInQ");
			paramsList.add("Priority");
			paramsList.add("SerialNumber");
			paramsList.add("TimeEnqueued");
			wmiParams.add(WMIUtils.getParams(paramsList));

			wmiQuery.add("SELECT * FROM MSAD_NamingContext");
			paramsList.add("MSAD_NamingContext");
			paramsList.add("DistinguishedName");
			paramsList.add("IsFullReplica");
			wmiParams.add(WMIUtils.getParams(paramsList));

			wmiQuery.add("SELECT * FROM MSAD_ReplCursor");
			paramsList.add("MSAD_ReplCursor");

			paramsList.add("NamingContextDN");
			paramsList.add("SourceDsaDN");
			paramsList.add("SourceDsaInvocationID");
			paramsList.add("TimeOfLastSuccessfulSync");
			paramsList.add("USNAttributeFilter");
			wmiParams.add(WMIUtils.getParams(paramsList));

			wmiQuery.add("SELECT * FROM MSAD_DomainController");
			paramsList.add("MSAD_DomainController");

			paramsList.add("CommonName");
			paramsList.add("DistinguishedName");
			paramsList.add("IsAdvertisingToLocator");
			paramsList.add("IsGC");
			paramsList.add("IsNextRIDPoolAvailable");
			paramsList.add("IsRegisteredInDNS");
			paramsList.add("IsSysVolReady");
			paramsList.add("NTDsaGUID");
			paramsList.add("PercentOfRIDsLeft");
			paramsList.add("SiteName");
			paramsList.add("TimeOfOldestReplAdd");
			paramsList.add("TimeOfOldestReplDel");
			paramsList.add("TimeOfOldestReplMod");
			paramsList.add("TimeOfOldestReplSync");
			paramsList.add("TimeOfOldestReplUpdRefs");
			wmiParams.add(WMIUtils.getParams(paramsList));

			wmiQuery.add("SELECT * FROM MSAD_ReplNeighbor");
			paramsList.add("MSAD_ReplNeighbor");

			paramsList.add("AsyncIntersiteTransportDN");
			paramsList.add("AsyncIntersiteTransportObjGuid");
			paramsList.add("CompressChanges");
			paramsList.add("DisableScheduledSync");
			paramsList.add("Domain");
			paramsList.add("DoScheduledSyncs");
			paramsList.add("FullSyncInProgress");
			paramsList.add("FullSyncNextPacket");
			paramsList.add("IgnoreChangeNotifications");
			paramsList.add("IsDeletedSourceDsa");
			paramsList.add("LastSyncResult");
			paramsList.add("ModifiedNumConsecutiveSyncFailures");
			paramsList.add("NamingContextDN");
			paramsList.add("NamingContextObjGuid");
			paramsList.add("NeverSynced");
			paramsList.add("NoChangeNotifications");
			paramsList.add("NumConsecutiveSyncFailures");
			paramsList.add("ReplicaFlags");
			paramsList.add("SourceDsaAddress");
			paramsList.add("SourceDsaCN");
			paramsList.add("SourceDsaDN");
			paramsList.add("SourceDsaInvocationID");
			paramsList.add("SourceDsaObjGuid");
			paramsList.add("SourceDsaSite");
			paramsList.add("SyncOnStartup");
			paramsList.add("TimeOfLastSyncAttempt");
			paramsList.add("TimeOfLastSyncSuccess");
			paramsList.add("TwoWaySync");
			paramsList.add("UseAsyncIntersiteTransport");
			paramsList.add("USNAttributeFilter");
			paramsList.add("USNLastObjChangeSynced");
			paramsList.add("Writeable");
			paramsList.add("Options");
			wmiParams.add(WMIUtils.getParams(paramsList));

		} else if (wmiNamespace.equals("root\\CIMV2")) {

			// One query covers ten services, matched by exact Name joined with OR; WQL accepts
			// double-quoted string literals, hence the escaped quotes. To add a service, extend
			// this WHERE clause only: the processor-time step in the load method handles every
			// Win32_Service row it finds.
			wmiQuery
					.add("SELECT * FROM Win32_Service WHERE Name=\"W32Time\" or Name=\"Dnscache\" or Name=\"NtFrs\" or Name=\"IsmServ\" or Name=\"kdc\" or Name=\"SamSs\" or Name=\"lanmanserver\" or Name=\"lanmanworkstation\" or Name=\"RpcSs\" or Name=\"Netlogon\"");
			paramsList.add("Win32_Service");

			paramsList.add("DisplayName");
			paramsList.add("State");
			paramsList.add("ProcessId"); // used later to read percentProcessorTime
			wmiParams.add(WMIUtils.getParams(paramsList));

			// Only Name is requested. The load method keeps the text before the first '|' of this
			// row's value to choose a schema version.
			wmiQuery.add("SELECT * from Win32_OperatingSystem");
			paramsList.add("Win32_OperatingSystem");

			paramsList.add("Name");
			wmiParams.add(WMIUtils.getParams(paramsList));

		}

	}

	/**
	 * Collects every inventory value for one managed object into a flat list of arrays. It reads
	 * the connection settings from the core, splits the user into domain and account, and runs the
	 * Active Directory and then the CIMV2 queries through WMIUtils with this list. Next it opens a
	 * separate DCOM session to enrich service rows and derive the version text. Finally it appends
	 * host, user, pass and version entries. Failures in the WMI stages add error entries instead
	 * of throwing.
	 */
	public Collection<Object> loadManagedObjectPropertiesData(
			ManagedObjectDTO managedObject) {

		logger.info("Load Active Directory module properties Data");

		ArrayList<Object> pluginProperties = new ArrayList<Object>();
		// A setting absent from the core's list stays an empty string, so WMIUtils receives an
		// empty string rather than null for it.
		String host = "";
		String pass = "";
		String user = "";
		String domain = "";

		// read connection properties
		Collection<ManagedObjectSpecificDataDTO> applicationProperties = getCoreReference()
				.getManagedApplicationSpecificParameters(managedObject.getId());
		// Codes are compared exactly. Unknown codes are ignored, and if a code appears twice the
		// last value wins.
		for (ManagedObjectSpecificDataDTO mosdDTO : applicationProperties) {
			if ("host".equals(mosdDTO.getCode())) {
				host = mosdDTO.getValue();

			} else if ("user".equals(mosdDTO.getCode())) {
				user = mosdDTO.getValue();

			} else if ("password".equals(mosdDTO.getCode())) {
				pass = mosdDTO.getValue();

			}
		}

		ArrayList<String> wmiQuery = new ArrayList<String>();
		ArrayList<String> paramsList = new ArrayList<String>();
		ArrayList<String[]> wmiParams = new ArrayList<String[]>();
		// This method treats -1 as the failure result of getWmiObjectsCountByquery. The initial -1
		// is always overwritten by a call before it is tested.
		int wmiObjectsCount = -1;

		// Splits at the first backslash. User CORP\admin gives domain CORP and user admin, and
		// CORP\ops\admin gives domain CORP and user ops\admin. Without a backslash the host
		// doubles as the domain, so user admin on host dc01 logs in with domain dc01.
		// testConnection applies the same rule, so both paths authenticate the same way.
		if (user.contains("\\")) {
			domain = user.substring(0, user.indexOf('\\'));
			user = user.substring(user.indexOf('\\') + 1, user.length());
		} else {
			domain = host;
		}
		// *********************************************** get
		// "root\MicrosoftActiveDirectory" namespace data
		// ***********************************************//
		String wmiNamespace = "root\\MicrosoftActiveDirectory";

		// The three lists are empty at this point, so each query lines up with its params array
		// from index 0.
		setQueryAndParams(wmiQuery, paramsList, wmiParams, wmiNamespace);

		// pluginProperties is passed in, and the loop further down expects the returned WMI rows
		// to be in it. Rows, error entries and the trailing general entries all share this one
		// list, in the order they are added.
		wmiObjectsCount = WMIUtils.getWmiObjectsCountByquery(wmiQuery, wmiParams,
				domain, host, wmiNamespace, user, pass, pluginProperties);

		// if error
		if (wmiObjectsCount == -1) {
			logger.info("Reading parameters via WMI for namespace "
					+ wmiNamespace + " - STOPPED (ERROR)");
			// A failed namespace only adds an error entry, giving {"error", "", "wmi", message}.
			// The method goes on to the next namespace with the same credentials.
			saveAttribute("error", "wmi", "CONNECTION ERROR FOR NAMESPACE: "
					+ wmiNamespace, pluginProperties);
		}

		// Clearing is required because setQueryAndParams only appends. Without it, the CIMV2 call
		// would also rerun the Active Directory queries against CIMV2.
		wmiQuery.clear();
		paramsList.clear();
		wmiParams.clear();

		// ***********************************************
		// get "root\CIMV2" namespace data
		// ***********************************************//

		wmiNamespace = "root\\CIMV2";

		// Fills the lists for root\CIMV2: the service query first, then the operating-system
		// query.
		setQueryAndParams(wmiQuery, paramsList, wmiParams, wmiNamespace);

		wmiObjectsCount = WMIUtils.getWmiObjectsCountByquery(wmiQuery, wmiParams,
				domain, host, wmiNamespace, user, pass, pluginProperties);

		// if error
		if (wmiObjectsCount == -1) {
			logger.info("Reading parameters via WMI for namespace "
					+ wmiNamespace + " - STOPPED (ERROR)");
			saveAttribute("error", "wmi", "CONNECTION ERROR FOR NAMESPACE: "
					+ wmiNamespace, pluginProperties);
		}

		// A third session, opened by this method itself, is used for per-process queries.
		// wmiNamespace still holds root\CIMV2 here, so that is the namespace the services object
		// binds to and the one named in any error entry below.
		JISession dcomSession = null;
        IJIDispatch wbemServices = null;
		// Stays empty when no operating-system row is found or its name matches none of the
		// prefixes below. The empty value is still saved at the end.
		String operatingSystemVersion = "";
        String activeDirectoryVersion = "";
		try {
			// counter processor time
			dcomSession = WMIUtils.init(domain, user, pass);
			wbemServices = WMIUtils.getWbemServices(dcomSession, domain, host, wmiNamespace);


			// Walks the list by index because service rows are replaced in place; set keeps the
			// list size, so the index stays valid. Every element is cast to String[]. Error
			// entries from the String overload of saveAttribute are String[] too, and their index
			// 1 holds the empty subtype, so they never match the class names checked here.
			for (int i = 0; i < pluginProperties.size(); i++) {
				String[] params = (String[])pluginProperties.get(i);

				// Index 1 is expected to carry the row's WMI class name, the same name
				// setQueryAndParams put first in each params list.
				if (params[1].equals("Win32_OperatingSystem")) {

					// Keeps the text before the first '|': a value of "Microsoft Windows Server
					// 2003 R2|x" yields "Microsoft Windows Server 2003 R2". When there is no '|',
					// indexOf returns -1 and substring throws, which lands in the catch below.
					operatingSystemVersion = params[2].substring(0, params[2].indexOf('|'));

					// Prefix checks run in order and the first match wins. For example, "Microsoft
					// Windows Server 2008 R2 Datacenter" skips the 2000, 2003 and 2008 RTM tests
					// and produces "Active Directory Schema Version: 47, Microsoft Windows Server
					// 2008 R2 Datacenter.".
					if (operatingSystemVersion.startsWith("Microsoft Windows Server 2000")) {
						activeDirectoryVersion = "Active Directory Schema Version: 13, " + operatingSystemVersion + ".";
					} else if (operatingSystemVersion.startsWith("Microsoft Windows Server 2003")) {
				        // The R2 test sits inside the 2003 branch because "Microsoft Windows
				        // Server 2003 R2" also starts with "Microsoft Windows Server 2003".
				        // Testing the plain form alone would give 30 instead of 31.
				        if (operatingSystemVersion.startsWith("Microsoft Windows Server 2003 R2")) {
				        	activeDirectoryVersion = "Active Directory Schema Version: 31, " + operatingSystemVersion + ".";
				        } else {
				    		activeDirectoryVersion = "Active Directory Schema Version: 30, " + operatingSystemVersion + ".";
				        }
				    } else if (operatingSystemVersion.startsWith("Microsoft Windows Server 2008 RTM")) {
						activeDirectoryVersion = "Active Directory Schema Version: 44, " + operatingSystemVersion + ".";
				    } else if (operatingSystemVersion.startsWith("Microsoft Windows Server 2008 R2")) {
						activeDirectoryVersion = "Active Directory Schema Version: 47, " + operatingSystemVersion + ".";
				    } else if (operatingSystemVersion.startsWith("Microsoft Windows Server 8")) {
						activeDirectoryVersion = "Active Directory Schema Version: 51, " + operatingSystemVersion + ".";
				    }

				}

				// A separate test rather than an else, but a row carries one class name, so at
				// most one of the two blocks runs per row.
				if (params[1].equals("Win32_Service")) {

					// Index 4 is read as the process id. With the class name at 1 and properties
					// from index 2 in request order (DisplayName, State, ProcessId), this matches
					// the request order in setQueryAndParams, so reordering those properties moves
					// this index.
					String processId = params[4];

					String query = "SELECT PercentProcessorTime FROM Win32_PerfFormattedData_PerfProc_Process where IDProcess=" + processId;
					// One extra query per service row, all over the same services object. Only
					// result[0] is used; an empty result throws ArrayIndexOutOfBoundsException
					// into the catch below, which stops enrichment of the remaining rows.
					String[] result = WMIUtils.executeQuery(wbemServices, query);

					// Arrays have a fixed length, so the row is copied into one a slot longer and
					// the reading goes last. A row of 5 values becomes 6, with the processor time
					// at index 5.
					String[] updatedParams = new String[params.length + 1];
					for (int j = 0; j < params.length; j++) {
						updatedParams[j] = params[j];
					}

					updatedParams[params.length] = result[0];
					// Replacing the element keeps the enriched service row at its original
					// position in the list.
					pluginProperties.set(i, updatedParams);

				}

			}
		} catch (Exception e) {
			// Any failure while opening the session or enriching rows adds a single error entry
			// naming root\CIMV2. Rows enriched before the failure keep their extra value.
			logger.info("Reading parameters via WMI for namespace "
					+ wmiNamespace + " - STOPPED (ERROR)");
			// if error
			saveAttribute("error", "wmi", "CONNECTION ERROR FOR NAMESPACE: "
					+ wmiNamespace, pluginProperties);
		} finally {
			// Destroyed in finally, so the session is closed whether or not the loop failed. A
			// failure to destroy is only printed and never replaces the method's result.
			if (dcomSession != null) {
				try {
					JISession.destroySession(dcomSession);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		// The general entries come last: the host, the account name without its domain part, and
		// the password, each stored through the String overload as {"general", "", name, value}.
		try {
			// save host
			saveAttribute("general", "host", host, pluginProperties);
			// save user
			saveAttribute("general", "user", user, pluginProperties);
			// save pass
			saveAttribute("general", "pass", pass, pluginProperties);
			//save attributes
			saveAttribute("ActiveDirectory", "version", activeDirectoryVersion, "", pluginProperties);

			// Four-argument form, stored as {"ActiveDirectory", "", "version", text}.
			saveAttribute("ActiveDirectory", "version", activeDirectoryVersion, pluginProperties);
		} catch (Throwable t) {
			// Catches Throwable, so even an Error raised while appending becomes a connection
			// error entry carrying the throwable's message.
			logger.error("Load ActiveDirectory properties error: "
					+ t.getMessage());
			saveAttribute("error", "connection", t.getMessage(), pluginProperties);
		}

		logger.info("Load ActiveDirectory module properties - DONE");

		return pluginProperties;
	}

	/**
	 * Returns null rather than an empty collection, so callers must check for null before
	 * iterating.
	 */
	@Override
	public Collection<CounterTemplateDTO> getCommonCounterTemplatesV2() {

		// No common counters
		return null;
	}

	// Counters
	@Override
	public Collection<CounterTemplateDTO> getDeviceCounterTemplatesV2() {

		// Every template below carries this name as its counter type, matching the counter
		// registered in initializeCounters.
		final String counterType = ActiveDirectoryCounter.getName();
		// Templates are appended in source order, and the list keeps that order.
		Collection<CounterTemplateDTO> result = new ArrayList<CounterTemplateDTO>();
		Map<String, String> counterParams;
		CounterTemplateDTO template;

		// ABANR per second
		counterParams = new HashMap<String, String>();
		// Each template gets its own map with the same two keys: the namespace, and a one-column
		// WQL query on the NTDS performance class. A new map per template means no two templates
		// share a map instance.
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams.put("query", "SELECT ABANRPersec FROM Win32_PerfFormattedData_NTDS_NTDS");

		// Every template passes the same positional values after its name and differs only in
		// name, map and description. Changing a shared setting therefore means editing every call
		// below.
		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"ABANR per second",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("The rate at which Address Book clients perform Ambiguous Name Resolutions operations.");
		result.add(template);

		// AB browses per second
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		// The selected property is the display name with spaces removed and "per second" written
		// as Persec: "AB browses per second" becomes ABBrowsesPersec.
		counterParams.put(
				"query",
				"SELECT ABBrowsesPersec FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"AB browses per second",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("AB Browses/sec is the rate at which Address Book clients perform browse operations.");
		result.add(template);

		// AB client sessions
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		// Not a rate: the property has no Persec suffix, yet the template uses the same positional
		// values and unit string as the rate counters.
		counterParams
				.put("query",
						"SELECT ABClientSessions FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"AB client sessions",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("AB Client Sessions is the number of connected Address Book client sessions.");
		result.add(template);

		// AB matches per second
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT ABMatchesPersec FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"AB matches per second",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("The rate at which Address Book clients perform find operations.");
		result.add(template);

		// AB property reads per second
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT ABPropertyReadsPersec FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"AB property reads per second",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("The rate at which Address Book clients perform property read operations.");
		result.add(template);

		// AB proxy lookups per second

		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT ABProxyLookupsPersec FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"AB proxy lookups per second",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("The rate at which proxy clients perform search operations.");
		result.add(template);

		// AB searches per second
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT ABSearchesPersec FROM Win32_PerfFormattedData_NTDS_NTDS");

		// Same call as the others, written on one line; the argument order and values match the
		// multi-line calls, so only the layout differs.
		template = CounterHelper.makeCounterTemplateMultiParams(
				"AB searches per second", -1, -1, 1, 0, 0, 0, 0, 4, "10",
				"count", 300000, counterType, counterParams, false, false);

		template.setDescription("The rate at which Address Book clients perform key search operations.");
		result.add(template);

		// ATQ threads LDAP
		counterParams = new HashMap<String, String>();
		// LDAP, other and total ATQ thread numbers are three separate templates; the total is its
		// own query, not computed here from the other two.
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT ATQThreadsLDAP FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"ATQ threads LDAP",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("The number of threads that ATQ has currently allocated to servicing LDAP requests.");
		result.add(template);

		// ATQ threads other than LDAP
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT ATQThreadsOther FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"ATQ threads other than LDAP",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("The number of threads that the ATQ has currently allocated to DS services other than LDAP.");
		result.add(template);

		// ATQ threads total
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT ATQThreadsTotal FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"ATQ threads total",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("The total number of ATQ threads that are either waiting to service an incoming request, or are already servicing a request.");
		result.add(template);

		// DRA highest USN committed highpart
		counterParams = new HashMap<String, String>();
		// High and low parts of the committed USN are separate templates. A 64-bit value would be
		// high × 2^32 + low, so high 1 and low 5 give 4294967301; no template here combines them.
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DRAHighestUSNCommittedHighpart FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DRA highest USN committed highpart",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("High-order 32 bits of the highest USN Committed on the DSA.");
		result.add(template);

		// DRA highest USN committed lowpart
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DRAHighestUSNCommittedLowpart FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DRA highest USN committed lowpart",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("Low-order 32 bits of the highest USN Committed on the DSA.");
		result.add(template);

		// DRA highest USN issued highpart
		counterParams = new HashMap<String, String>();
		// The issued USN follows the same high and low split as the committed pair above.
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DRAHighestUSNIssuedHighpart FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DRA highest USN issued highpart",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("High-order 32 bits of the highest USN Issued on the DSA.");
		result.add(template);

		// DRA highest USN issued lowpart
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DRAHighestUSNIssuedLowpart FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DRA highest USN issued lowpart",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("Low-order 32 bits of the highest USN Issued on the DSA.");
		result.add(template);

		// DRA inbound bytes compressed between sites after compression / sec
		counterParams = new HashMap<String, String>();
		// This per-second template and the since-boot one after it share the same description
		// text, so only their names and queries tell them apart.
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DRAInboundBytesCompressedBetweenSitesAfterCompressionPersec FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DRA inbound bytes compressed between sites after compression per second",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("Compressed size in bytes of inbound compressed replication data (size after compression, from DSAs in other sites).");
		result.add(template);

		// DRA inbound bytes compressed between sites after compression (since
		// boot)
		counterParams = new HashMap<String, String>();
		// Since-boot form of the counter above: the property ends in SinceBoot instead of Persec,
		// and the display name spells this out.
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DRAInboundBytesCompressedBetweenSitesAfterCompressionSinceBoot FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DRA inbound bytes compressed between sites after compression since boot",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("Compressed size in bytes of inbound compressed replication data (size after compression, from DSAs in other sites).");
		result.add(template);

		// DRA inbound bytes compressed between sites before compression (per
		// sec)
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DRAInboundBytesCompressedBetweenSitesBeforeCompressionPersec FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DRA inbound bytes compressed between sites before compression per second",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("Original size in bytes of inbound compressed replication data (size before compression, from DSAs in other sites).");
		result.add(template);

		// DRA inbound bytes compressed between sites before compression (since
		// boot)
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DRAInboundBytesCompressedBetweenSitesBeforeCompressionSinceBoot FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DRA inbound bytes compressed between sites before compression since boot",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("Original size in bytes of inbound compressed replication data (size before compression, from DSAs in other sites).");
		result.add(template);

		// DRA inbound bytes not compressed within site (per second)
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DRAInboundBytesNotCompressedWithinSitePersec FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DRA inbound bytes not compressed within site per second",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("Number of bytes replicated in that were not compressed at the source (i.e., from DSAs in the same site).");
		result.add(template);

		// DRA inbound bytes not compressed within site (since boot)
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DRAInboundBytesNotCompressedWithinSiteSinceBoot FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DRA inbound bytes not compressed within site since boot",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("Number of bytes replicated in that were not compressed at the source (i.e., from DSAs in the same site).");
		result.add(template);

		// DRA inbound bytes total (per second)
		counterParams = new HashMap<String, String>();
		// The description calls this a sum of compressed and uncompressed bytes. That sum comes
		// from the performance data itself; nothing here adds the two byte counters together.
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DRAInboundBytesTotalPersec FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DRA inbound bytes total per second",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("Total number of bytes replicated in. Sum of the number of uncompressed bytes (never compressed) and the number of compressed bytes (after compression).");
		result.add(template);

		// DRA inbound bytes total (since boot)
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DRAInboundBytesTotalSinceBoot FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DRA inbound bytes total since boot",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("Total number of bytes replicated in. Sum of the number of uncompressed bytes (never compressed) and the number of compressed bytes (after compression).");
		result.add(template);

		// DRA inbound full sync objects remaining
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DRAInboundFullSyncObjectsRemaining FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DRA inbound full sync objects remaining",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("Number of objects remaining until the full sync completes (when set).");
		result.add(template);

		// DRA inbound link value updates remaining in packet
		counterParams = new HashMap<String, String>();
		// The query keeps the property spelling RemaininginPacket, with a lower-case "in", while
		// the display name uses ordinary words.
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DRAInboundLinkValueUpdatesRemaininginPacket FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DRA inbound link value updates remaining in packet",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("The number of link value updates received in the current directory replication update packet that have not yet been applied to the local server.");
		result.add(template);

		// DRA inbound objects applied per second
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DRAInboundObjectsAppliedPersec FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DRA inbound objects applied per second",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("The rate at which replication updates received from replication partners are applied by the local directory service. This indicates how much replication update activity is occuring on the server as a result of changes generated on other servers.");
		result.add(template);

		// DRA inbound objects filtered per second
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DRAInboundObjectsFilteredPersec FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DRA inbound objects filtered per second",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("Number of objects received from inbound replication partners that contained no updates that needed to be applied.");
		result.add(template);

		// DRA inbound objects per second
		counterParams = new HashMap<String, String>();
		// Applied, filtered and received inbound object rates are three independent templates; the
		// received rate is not derived here from the other two.
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DRAInboundObjectsPersec FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DRA inbound objects per second",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("No of objects received from neighbors through inbound replication.");
		result.add(template);

		// DRA inbound object updates remaining in packet
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DRAInboundObjectUpdatesRemaininginPacket FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DRA inbound object updates remaining in packet",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("The number of object updates received in the current directory replication update packet that have not yet been applied to the local server.");
		result.add(template);

		// DRA inbound properties applied per second
		counterParams = new HashMap<String, String>();
		// Property counts follow the same applied, filtered and total pattern as the object counts
		// above, each as its own query.
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DRAInboundPropertiesAppliedPersec FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DRA inbound properties applied per second",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("No of properties that are updated due to incoming property winning the reconciliation logic.");
		result.add(template);

		// DRA inbound properties filtered per second
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DRAInboundPropertiesFilteredPersec FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DRA inbound properties filtered per second",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("No of property changes that are received during the replication that we have already seen.");
		result.add(template);

		// DRA inbound properties total per second
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DRAInboundPropertiesTotalPersec FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DRA inbound properties total per second",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("Total number of object properties received from inbound replication partners.");
		result.add(template);

		// DRA inbound total updates remaining in packet
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DRAInboundTotalUpdatesRemaininginPacket FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DRA inbound total updates remaining in packet",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("The number of total (link values + object) updates received in the current directory replication update packet that have not yet been applied to the local server.");
		result.add(template);

		// DRA inbound values DNs only per second
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DRAInboundValuesDNsonlyPersec FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DRA inbound values DNs only per second",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("Number of object property values received from inbound replication partners that are Distinguished Names; i.e., that reference other objects.  DN-values are generally more expensive to apply than other kinds of values.");
		result.add(template);

		// DRA inbound values total per second
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DRAInboundValuesTotalPersec FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DRA inbound values total per second",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("Total number of object property values received from inbound replication partners.  Each inbound object has one or more properties, and each property has zero or more values.  Zero values indicates property removal.");
		result.add(template);

		// DRA outbound bytes compressed between sites after compression per
		// second
		counterParams = new HashMap<String, String>();
		// The outbound byte counters mirror the inbound set in the same order: after compression,
		// before compression, not compressed, then totals, each as per second and since boot.
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DRAOutboundBytesCompressedBetweenSitesAfterCompressionPersec FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DRA outbound bytes compressed between sites after compression per second",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("Compressed size in bytes of outbound compressed replication data (size after compression, from DSAs in other sites).");
		result.add(template);

		// DRA outbound bytes compressed between sites after compression since
		// boot
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DRAOutboundBytesCompressedBetweenSitesAfterCompressionSinceBoot FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DRA outbound bytes compressed between sites after compression since boot",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("Compressed size in bytes of outbound compressed replication data (size after compression, from DSAs in other sites).");
		result.add(template);

		// DRA outbound bytes compressed between sites before compression per
		// second
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DRAOutboundBytesCompressedBetweenSitesBeforeCompressionPersec FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DRA outbound bytes compressed between sites before compression per second",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("Original size in bytes of outbound compressed replication data (size before compression, from DSAs in other sites).");
		result.add(template);

		// DRA outbound bytes compressed between sites before compression since
		// boot
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DRAOutboundBytesCompressedBetweenSitesBeforeCompressionSinceBoot FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DRA outbound bytes compressed between sites before compression since boot",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("Original size in bytes of outbound compressed replication data (size before compression, from DSAs in other sites).");
		result.add(template);

		// DRA outbound bytes not compressed within site per second
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DRAOutboundBytesNotCompressedWithinSitePersec FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DRA outbound bytes not compressed within site per second",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("Number of bytes replicated out that were not compressed (i.e., from DSAs in the same site).");
		result.add(template);

		// DRA outbound bytes not compressed within site since boot
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DRAOutboundBytesNotCompressedWithinSiteSinceBoot FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DRA outbound bytes not compressed within site since boot",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("Number of bytes replicated out that were not compressed (i.e., from DSAs in the same site).");
		result.add(template);

		// DRA outbound bytes total per second
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DRAOutboundBytesTotalPersec FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DRA outbound bytes total per second",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("Total number of bytes replicated out.  Sum of the number of uncompressed bytes (never compressed) and the number of compressed bytes (after compression).");
		result.add(template);

		// DRA outbound bytes total since boot
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DRAOutboundBytesTotalSinceBoot FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DRA outbound bytes total since boot",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("Total number of bytes replicated out.  Sum of the number of uncompressed bytes (never compressed) and the number of compressed bytes (after compression).");
		result.add(template);

		// DRA outbound objects filtered per second
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DRAOutboundObjectsFilteredPersec FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DRA outbound objects filtered per second",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("Number of objects looked at by outbound replication that were determined to have no updates that the outbound partner did not already have.");
		result.add(template);

		// DRA outbound objects per second
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DRAOutboundObjectsPersec FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DRA outbound objects per second",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("No of objects replicated out.");
		result.add(template);

		// DRA outbound properties per second
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DRAOutboundPropertiesPersec FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DRA outbound properties per second",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("No of properties replicated out.");
		result.add(template);

		// DRA outbound values DNs only per second
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DRAOutboundValuesDNsonlyPersec FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DRA outbound values DNs only per second",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("Number of object property values containing Distinguished Names sent to outbound replication partners.  DN-values, such as group or distribution list memberships, are generally more expensive to read than other kinds of values.");
		result.add(template);

		// DRA outbound values total per second
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DRAOutboundValuesTotalPersec FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DRA outbound values total per second",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("Number of object property values sent to outbound replication partners.");
		result.add(template);

		// DRA pending replication operations
		counterParams = new HashMap<String, String>();
		// Pending operations and pending synchronizations are separate queue lengths. Neither is a
		// rate, even though both share the rate counters' settings.
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DRAPendingReplicationOperations FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DRA pending replication operations",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("The total number of replication operations on the directory that are queued for this server but not yet performed.");
		result.add(template);

		// DRA pending replication synchronizations
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DRAPendingReplicationSynchronizations FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DRA pending replication synchronizations",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("DRA Pending Replication Synchronizations is the number of directory synchronizations that are queued for this server but not yet processed.");
		result.add(template);

		// DRA sync failures on schema mismatch
		counterParams = new HashMap<String, String>();
		// Failed, made and successful sync requests are separate templates. A success ratio, such
		// as 90 successful out of 100 made giving 90 percent, is left to whatever consumes the
		// values.
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DRASyncFailuresonSchemaMismatch FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DRA sync failures on schema mismatch",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("No of sync requests made to the neighbors that failed because their schema are out of sync.");
		result.add(template);

		// DRA sync requests made
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DRASyncRequestsMade FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DRA sync requests made",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("No of sync requests made to the neighbors.");
		result.add(template);

		// DRA sync requests successful
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DRASyncRequestsSuccessful FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DRA sync requests successful",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("No of sync requests made to the neighbors that successfully returned.");
		result.add(template);

		// DRA threads getting NC changes
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DRAThreadsGettingNCChanges FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DRA threads getting NC changes",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("The number of threads on the server which are currently attempting to acquire changes from another server.");
		result.add(template);

		// DRA threads getting NC changes holding semaphore
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DRAThreadsGettingNCChangesHoldingSemaphore FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DRA threads getting NC changes holding semaphore",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("The number of threads on the server which are currently attempting to acquire changes from another server and hold a semaphore required to get these changes.");
		result.add(template);

		// DS client binds per second
		counterParams = new HashMap<String, String>();
		// Client and server variants of binds and name translations are separate templates; per
		// their descriptions, the server ones count DC-to-DC traffic.
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DSClientBindsPersec FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DS client binds per second",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("Number of ntdsapi.dll binds per second serviced by this DC.");
		result.add(template);

		// DS client name translations per second
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DSClientNameTranslationsPersec FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DS client name translations per second",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("Number of ntdsapi.dll name translations per second serviced by this DC.");
		result.add(template);

		// DS directory reads per second
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DSDirectoryReadsPersec FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DS directory reads per second",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("Number of directory reads per second.");
		result.add(template);

		// DS directory searches per second
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DSDirectorySearchesPersec FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DS directory searches per second",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("Number of directory searches per second.");
		result.add(template);

		// DS directory writes per second
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DSDirectoryWritesPersec FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DS directory writes per second",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);
		template.setDescription("Number of directory writes per second.");
		result.add(template);

		// DS monitor list size
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DSMonitorListSize FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DS monitor list size",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("The number of requests to be notified when objects are updated that are currently registered with this DSA.");
		result.add(template);

		// DS name cache hit rate
		counterParams = new HashMap<String, String>();
		// A percentage, yet it passes the same "count" unit string as every other template here.
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DSNameCachehitrate FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DS name cache hit rate",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("The percentage of directory object name component look ups that are satisfied out of the DSA's name cache.");
		result.add(template);

		// DS notify queue size
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DSNotifyQueueSize FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DS notify queue size",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("The number of pending update notifications that have been queued, but not yet transmitted to clients.");
		result.add(template);

		// DS percent reads from DRA
		counterParams = new HashMap<String, String>();
		// The DS percent counters come in read, search and write groups, each split by caller.
		// Every percentage is its own query, and nothing here checks that a group adds up to 100.
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DSPercentReadsfromDRA FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DS percent reads from DRA",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("% of directory reads coming from DRA.");
		result.add(template);

		// DS percent reads from KCC
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DSPercentReadsfromKCC FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DS percent reads from KCC",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("% of directory reads coming from KCC.");
		result.add(template);

		// DS percent reads from LSA
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DSPercentReadsfromLSA FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DS percent reads from LSA",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("% of directory reads coming from LSA.");
		result.add(template);

		// DS percent reads from NSPI
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DSPercentReadsfromNSPI FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DS percent reads from NSPI",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("% of directory reads coming from NSPI.");
		result.add(template);

		// DS percent reads from NTDSAPI
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DSPercentReadsfromNTDSAPI FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DS percent reads from NTDSAPI",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("% of directory reads coming from NTDAPI calls.");
		result.add(template);

		// DS percent reads from SAM
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DSPercentReadsfromSAM FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DS percent reads from SAM",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("% of directory reads coming from SAM.");
		result.add(template);

		// DS percent reads other
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DSPercentReadsOther FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DS percent reads other",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("% of directory reads not coming from SAM/DRA/LDAP/LSA/XDS/KCC/NSPI.");
		result.add(template);

		// DS percent searches from DRA
		counterParams = new HashMap<String, String>();
		// Start of the search group, which follows the same caller split as the reads above.
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DSPercentSearchesfromDRA FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DS percent searches from DRA",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("% of directory searches coming from DRA.");
		result.add(template);

		// DS percent searches from KCC
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DSPercentSearchesfromKCC FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DS percent searches from KCC",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("% of directory searches coming from KCC.");
		result.add(template);

		// DS percent searches from LDAP
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DSPercentSearchesfromLDAP FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DS percent searches from LDAP",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("% of directory searches coming from LDAP.");
		result.add(template);

		// DS percent searches from LSA
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DSPercentSearchesfromLSA FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DS percent searches from LSA",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("% of directory searches coming from LSA.");
		result.add(template);

		// DS percent searches from NSPI
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DSPercentSearchesfromNSPI FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DS percent searches from NSPI",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("% of directory searches coming from NSPI.");
		result.add(template);

		// DS percent searches from NTDSAPI
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DSPercentSearchesfromNTDSAPI FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DS percent searches from NTDSAPI",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("% of directory searches coming from NTDAPI calls.");
		result.add(template);

		// DS percent searches from SAM
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DSPercentSearchesfromSAM FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DS percent searches from SAM",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("% of directory searches coming from SAM.");
		result.add(template);

		// DS percent searches other
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DSPercentSearchesOther FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DS percent searches other",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("% of directory searches not coming from SAM/DRA/LDAP/LSA/XDS/KCC/NSPI.");
		result.add(template);

		// DS percent Writes from DRA
		counterParams = new HashMap<String, String>();
		// Start of the write group. Its display name capitalises Writes, while the other write
		// templates use lower case.
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DSPercentWritesfromDRA FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DS percent Writes from DRA",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("% of directory writes coming from DRA.");
		result.add(template);

		// DS percent writes from KCC
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DSPercentWritesfromKCC FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DS percent writes from KCC",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("% of directory writes coming from KCC.");
		result.add(template);

		// DS percent writes from LDAP
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DSPercentWritesfromLDAP FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DS percent writes from LDAP",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("% of directory writes coming from LDAP.");
		result.add(template);

		// DS percent writes from LSA
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DSPercentWritesfromLSA FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DS percent writes from LSA",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("% of directory writes coming from LSA.");
		result.add(template);

		// DS percent writes from NSPI
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DSPercentWritesfromNSPI FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DS percent writes from NSPI",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("% of directory writes coming from NSPI.");
		result.add(template);

		// DS percent writes from NTDSAPI
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DSPercentWritesfromNTDSAPI FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DS percent writes from NTDSAPI",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("% of directory writes coming from NTDSAPI calls.");
		result.add(template);

		// DS percent writes from SAM
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DSPercentWritesfromSAM FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DS percent writes from SAM",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("% of directory writes coming from SAM.");
		result.add(template);

		// DS percent writes other
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DSPercentWritesOther FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DS percent writes other",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("% of directory writes not coming from SAM/DRA/LDAP/LSA/XDS/KCC/NSPI.");
		result.add(template);

		// DS search sub operations per second
		counterParams = new HashMap<String, String>();
		// Per its description, one search is made of many sub operations, so this rate can run far
		// above the searches-per-second value for the same period.
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DSSearchsuboperationsPersec FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DS search sub operations per second",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("Number of search suboperations per second.  One search operation is made up of many sub operations.  A sub operation roughly corresponds to an object the search causes the DS to consider.");
		result.add(template);

		// DS security descriptor propagations events
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DSSecurityDescriptorPropagationsEvents FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DS security descriptor propagations events",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("DS Security Descriptor Propagations Events is the number of Security Descriptor Propagation Events that are queued but not yet processed.");
		result.add(template);

		// DS security descriptor propagator average exclusion time
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DSSecurityDescriptorPropagatorAverageExclusionTime FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DS security descriptor propagator average exclusion time",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("Average length of time the Security Descriptor propagator spends waiting for exclusive access to Data Base elements during a Security Descriptor Propagation sub-operation.");
		result.add(template);

		// DS security descriptor propagator runtime queue
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DSSecurityDescriptorPropagatorRuntimeQueue FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DS security descriptor propagator runtime queue",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("Number of objects remaining to examine while processing the current DS Security Descriptor Propagator Event.");
		result.add(template);

		// DS security descriptor sub operations per second
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DSSecurityDescriptorsuboperationsPersec FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DS security descriptor sub operations per second",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("Number of Security Descriptor Propagation suboperations per second.  One Security Descriptor Propagation operation is made up of many sub operations.  A sub operation roughly corresponds to an object the propagation causes the propagator to examine.");
		result.add(template);

		// DS server binds per second
		counterParams = new HashMap<String, String>();
		// The server-side counterpart of the client binds template above, built with identical
		// settings.
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DSServerBindsPersec FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DS server binds per second",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("Number of DC-to-DC binds per second serviced by this DC.");
		result.add(template);

		// DS server name translations per second
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DSServerNameTranslationsPersec FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DS server name translations per second",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("Number of DC-to-DC name translations per second serviced by this DC.");
		result.add(template);

		// DS threads in use
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT DSThreadsinUse FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"DS threads in use",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("Threads in Use is the number of threads currently servicing client API calls and can be used to indicate whether additional processors could be of benefit.");
		result.add(template);

		// KDCAS requests
		counterParams = new HashMap<String, String>();
		// KDCASRequests has no Persec suffix although the description calls it a per-second rate;
		// the display name follows the property name.
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT KDCASRequests FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"KDCAS requests",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("The number of AS requests serviced by the KDC per second. AS requests are used by client to obtain a ticket granting ticket.");
		result.add(template);

		// KDCTGS requests
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT KDCTGSRequests FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"KDCTGS requests",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("The number of TGS requests serviced by the KDC per second. TGS requests are used by the client to obtain a ticket to a resource.");
		result.add(template);

		// Kerberos authentications
		counterParams = new HashMap<String, String>();
		// Kerberos authentications is read from the same NTDS class as the directory counters; the
		// NTLM count appears further down as a separate template.
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT KerberosAuthentications FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"Kerberos authentications",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("The number of times per second that clients use a ticket to this DC to authenticate to this DC.");
		result.add(template);

		// LDAP active threads
		counterParams = new HashMap<String, String>();
		// The LDAP counters that follow mix gauges, such as active threads and client sessions,
		// with per-second rates, and all use the same template settings.
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT LDAPActiveThreads FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"LDAP active threads",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("LDAP Active Threads is the current number of threads in use by the LDAP subsystem of the local direcotry service.");
		result.add(template);

		// LDAP bind time
		counterParams = new HashMap<String, String>();
		// Described as milliseconds, yet created with the same unit string as the counts.
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT LDAPBindTime FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"LDAP bind time",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("Time (in milliseconds) taken for last successful LDAP bind.");
		result.add(template);

		// LDAP client sessions
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT LDAPClientSessions FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"LDAP client sessions",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("LDAP Client Sessions is the number of connected LDAP client sessions.");
		result.add(template);

		// LDAP closed connections per second
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT LDAPClosedConnectionsPersec FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"LDAP closed connections per second",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("The number of LDAP connections that have been closed in the last second.");
		result.add(template);

		// LDAP new connections per second
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT LDAPNewConnectionsPersec FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"LDAP new connections per second",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);
		template.setDescription("The number of new LDAP connections that have arrived in the last second.");
		result.add(template);

		// LDAP new SSL connections per second
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT LDAPNewSSLConnectionsPersec FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"LDAP new SSL connections per second",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("The number of new SSL or TLS connections that arrived in the last second.");
		result.add(template);

		// LDAP searches per second
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT LDAPSearchesPersec FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"LDAP searches per second",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("LDAP Searches/sec is the rate at which LDAP clients perform search operations.");
		result.add(template);

		// LDAP successful binds per second
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT LDAPSuccessfulBindsPersec FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"LDAP successful binds per second",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("Number of LDAP Binds per second.");
		result.add(template);

		// LDAP UDP operations per second
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT LDAPUDPoperationsPersec FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"LDAP UDP operations per second",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);
		template.setDescription("The number of UDP operations the LDAP server is processing per second.");
		result.add(template);

		// LDAP writes per second
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT LDAPWritesPersec FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"LDAP writes per second",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("LDAP Writes/sec is the rate at which LDAP clients perform write operations.");
		result.add(template);

		// NTLM authentications
		counterParams = new HashMap<String, String>();
		// A per-second rate despite the name lacking Persec, as its description states; it pairs
		// with the Kerberos template above.
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT NTLMAuthentications FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"NTLM authentications",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("Number of NTLM authentications per second serviced by this DC.");
		result.add(template);

		// SAM account group evaluation latency
		counterParams = new HashMap<String, String>();
		// A latency value, described as the mean of the last 100 evaluations, polled with the same
		// settings as the rate counters.
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT SAMAccountGroupEvaluationLatency FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"SAM account group evaluation latency",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("The mean latency of the last 100 account and universal group evaluations performed for authentication.");
		result.add(template);

		// SAM display information queries per second
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT SAMDisplayInformationQueriesPersec FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"SAM display information queries per second",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("This counter displays the number of queries per second to obtain display information (netquerydisplayinformation).");
		result.add(template);

		// SAM domain local group membership evaluations per second
		counterParams = new HashMap<String, String>();
		// The SAM membership evaluation counters are separate per group kind (domain local,
		// global, universal, GC, transitive and non transitive), each its own query.
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT SAMDomainLocalGroupMembershipEvaluationsPersec FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"SAM domain local group membership evaluations per second",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("This counter displays the number of domain local group memberships evaluations per second at authentication time.");
		result.add(template);

		// SAM enumerations per second
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT SAMEnumerationsPersec FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"SAM enumerations per second",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("This counter displays the number of  net user, net group, and net local function enumerations per second.");
		result.add(template);

		// SAM GC evaluations per second
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT SAMGCEvaluationsPersec FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"SAM GC evaluations per second",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("This counter displays the number of universal group membership evaluations per second on a global catalog domain controller from non-global catalog domain controllers.");
		result.add(template);

		// SAM global group membership evaluations per second
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT SAMGlobalGroupMembershipEvaluationsPersec FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"SAM global group membership evaluations per second",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("This counter displays the number of domain global group membership evaluations per second at authentication time.");
		result.add(template);

		// SAM machine creation attempts per second
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT SAMMachineCreationAttemptsPersec FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"SAM machine creation attempts per second",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("This counter displays the number of attempts per second to create computer accounts.");
		result.add(template);

		// SAM membership changes per second
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT SAMMembershipChangesPersec FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"SAM membership changes per second",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("This counter displays the number of group membership changes per second across all global, universal, and nested groups.");
		result.add(template);

		// SAM non transitive membership evaluations per second
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT SAMNonTransitiveMembershipEvaluationsPersec FROM Win32_PerfFormattedData_NTDS_NTDS");
		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"SAM non transitive membership evaluations per second",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("This counter displays the number of net user and new local groups evaluations per second when performing a non-transitive membership evaluation.");
		result.add(template);

		// SAM password changes per second
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT SAMPasswordChangesPersec FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"SAM password changes per second",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("Number of SAM password changes per second.");
		result.add(template);

		// SAM resource group evaluation latency
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT SAMResourceGroupEvaluationLatency FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"SAM resource group evaluation latency",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("The mean latency of the last 100 resource group evaluations performed for authentication.");
		result.add(template);

		// SAM successful computer creations per second
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		// The property name continues past Persec with Includesallrequests, and the display name
		// keeps that wording; a query without the suffix would not name this property.
		counterParams
				.put("query",
						"SELECT SAMSuccessfulComputerCreationsPersecIncludesallrequests FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"SAM successful computer creations per second includes all requests",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("This counter displays the number of successful computer accounts created per second.");
		result.add(template);

		// SAM successful user creations per second
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT SAMSuccessfulUserCreationsPersec FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"SAM successful user creations per second",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("This counter displays the number of user accounts successfully created per second.");
		result.add(template);

		// SAM transitive membership evaluations per second
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT SAMTransitiveMembershipEvaluationsPersec FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"SAM transitive membership evaluations per second",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("This counter displays the number of new groups encountered per second when performing a transitive membership evaluation. Evaluations are performed at authentication time and when computer accounts or attributes are created.");
		result.add(template);

		// SAM universal group membership evaluations per second
		counterParams = new HashMap<String, String>();
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT SAMUniversalGroupMembershipEvaluationsPersec FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"SAM universal group membership evaluations per second",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("This counter displays the number of universal group membership evaluations per second at authentication time.");
		result.add(template);

		// SAM user creation attempts per second
		counterParams = new HashMap<String, String>();
		// Last template. Anything appended after it reaches callers at the end of the list.
		counterParams.put("WMI namespace", "root\\CIMV2");
		counterParams
				.put("query",
						"SELECT SAMUserCreationAttemptsPersec FROM Win32_PerfFormattedData_NTDS_NTDS");

		template = CounterHelper
				.makeCounterTemplateMultiParams(
						"SAM user creation attempts per second",
						-1,
						-1,
						1,
						0,
						0,
						0,
						0,
						4,
						"10",
						"count",
						300000,
						counterType,
						counterParams,
						false,
						false);

		template.setDescription("This counter displays the number of attempts per second to create user accounts.");
		result.add(template);

		// A new list and new maps are built on every call, so callers can change the templates
		// without affecting later calls.
		return result;
	}


	// ************************************************* //
	private static void saveAttribute(String paramType, String paramName,
			String paramValue, Collection<Object> pluginProperties) {
		// Fills the subtype with an empty string, giving {type, "", name, value}:
		// saveAttribute("error", "wmi", msg, list) stores {"error", "", "wmi", msg}.
		saveAttribute(paramType, "", paramName, paramValue, pluginProperties);
	}

	/**
	 * Each entry is a fresh four-element String[] in the fixed order type, subtype, name, value,
	 * which is the layout the load loop casts back to String[]. The collection is only appended
	 * to, so repeating a type and name adds a second entry rather than replacing the first.
	 */
	private static void saveAttribute(String paramType, String paramSubType,
			String paramName, String paramValue,
			Collection<Object> pluginProperties) {
		String[] data = new String[4];

		data[0] = paramType; // parameter type
		data[1] = paramSubType; // parameter subtype
		data[2] = paramName; // parameter name
		data[3] = paramValue;
		pluginProperties.add(data);
	}

	/**
	 * The value slot holds the whole String[], so the entry is an Object[] and cannot be cast to
	 * String[]. Readers must check the type of the fourth element before using it.
	 */
	private static void saveAttribute(String paramType, String paramSubType,
			String paramName, String[] paramValues,
			Collection<Object> pluginProperties) {
		Object[] data = new Object[4];

		data[0] = paramType; // parameter type
		data[1] = paramSubType; // parameter subtype

		data[2] = paramName; // parameter name
		data[3] = paramValues;

		pluginProperties.add(data);
	}

	/**
	 * Two-level form of the array overload, again with an empty subtype.
	 */
	private static void saveAttribute(String paramType, String paramName,
			String[] paramValue, Collection<Object> pluginProperties) {

		saveAttribute(paramType, "", paramName, paramValue, pluginProperties);
	}

	/**
	 * The fourth element holds a String[][]; the first three slots have the same layout as in the
	 * other overloads.
	 */
	private static void saveAttribute(String paramType, String paramSubType,
			String paramName, String[][] paramValues,
			Collection<Object> pluginProperties) {

		Object[] data = new Object[4];

		data[0] = paramType; // parameter type
		data[1] = paramSubType;

		data[2] = paramName; // parameter name
		data[3] = paramValues;

		pluginProperties.add(data);
	}

	/**
	 * Two-level form of the table overload, with an empty subtype.
	 */
	private static void saveAttribute(String paramType, String paramName,
			String[][] paramValue, Collection<Object> pluginProperties) {

		saveAttribute(paramType, "", paramName, paramValue, pluginProperties);
	}


	/**
	 * Checks credentials by opening both WMI namespaces in turn, each over its own DCOM session.
	 * It returns a success text, or a failure text containing the exception message, and never
	 * throws on WMI failures. Parameter codes and the domain split follow the same rules as
	 * loadManagedObjectPropertiesData, so a passing test logs in exactly as a load will.
	 */
	@Override
	public String testConnection(
			Collection<ManagedObjectSpecificDataDTO> pluginParameters) {

		// Assumed to succeed; only the catch replaces this value.
		String result = "Connection was successfully verified.";
		String host = "";
		String pass = "";
		String user = "";
		String domain = "";

		// Same exact-code matching as the load path: unknown codes are ignored, and a repeated
		// code keeps its last value.
		for (ManagedObjectSpecificDataDTO mosdDTO : pluginParameters) {
			if ("host".equals(mosdDTO.getCode())) {
				host = mosdDTO.getValue();

			} else if ("user".equals(mosdDTO.getCode())) {
				user = mosdDTO.getValue();

			} else if ("password".equals(mosdDTO.getCode())) {
				pass = mosdDTO.getValue();

			}
		}

		// With user CORP\admin the session logs in as admin in domain CORP; with a plain admin the
		// host is used as the domain.
		if (user.contains("\\")) {
			domain = user.substring(0, user.indexOf('\\'));
			user = user.substring(user.indexOf('\\') + 1, user.length());
		} else {
			domain = host;
		}

		JISession dcomSession = null;
		try {
			dcomSession = WMIUtils.init(domain, user, pass);

			String wmiNamespace = "root\\CIMV2";
			// No query is run; success for this namespace means only that the services object
			// could be opened.
			WMIUtils.getWbemServices(dcomSession, domain, host, wmiNamespace);

			// a new session is opened for the second namespace
			try {
				// The first session is closed before the second opens, so at most one session is
				// open at a time. A failure to close is only logged and does not fail the test.
				if (dcomSession != null) {
					JISession.destroySession(dcomSession);
				}
			} catch (JIException e) {
				logger.warn(e);
			}
			// Reassigned so that the finally block closes this second session.
			dcomSession = WMIUtils.init(domain, user, pass);

			wmiNamespace = "root\\MicrosoftActiveDirectory";
			WMIUtils.getWbemServices(dcomSession, domain, host, wmiNamespace);

		} catch (Exception e) {
			// The first failing step ends the test, so if the CIMV2 step fails, the Active
			// Directory namespace is never tried.
			logger.error("Could not connect to the WMI service: " + e.getMessage());
			result = "Connection verification failed for Active Directory. Could not connect to the WMI service: " + e.getMessage();
		} finally {
			// Closes the session opened last. If the first init throws, dcomSession is still null
			// and nothing is closed.
			try {
				if (dcomSession != null) {
					JISession.destroySession(dcomSession);
				}
			} catch (JIException e) {
				logger.warn(e);
			}
		}

		return result;
	}
}
