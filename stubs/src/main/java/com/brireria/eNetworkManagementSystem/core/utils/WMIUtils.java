/*
 * Stand-in for the network management core's WMIUtils type and for the Windows machine it reads
 * over WMI. No Windows domain controller can be had here, so each machine is a data file,
 * <folder>/<host>.txt, the folder taken from the system property wmi.hosts (default stubs/wmi) and
 * read on each connection. Blank lines and lines starting with # are skipped. Before the first
 * section, user= and password= give the account the machine's WMI accepts. Each
 * "[namespace Class]" line starts one WMI object, and the Property=Value lines under it (split at
 * the first =) are its properties, in order. The sessions are real j-Interop sessions, and the
 * queries the module sends are evaluated over the file's objects.
 */
package com.brireria.eNetworkManagementSystem.core.utils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.jinterop.dcom.common.JIErrorCodes;
import org.jinterop.dcom.common.JIException;
import org.jinterop.dcom.core.JISession;
import org.jinterop.dcom.impls.automation.IJIDispatch;

public class WMIUtils {

	private static final Logger logger = Logger.getLogger(WMIUtils.class);

	/**
	 * SELECT * | p1, p2 ... FROM Class [WHERE ...], keywords in any case.
	 */
	private static final Pattern QUERY = Pattern.compile("\\s*SELECT\\s+(.+?)\\s+FROM\\s+(\\w+)(?:\\s+WHERE\\s+(.+?))?\\s*",
			Pattern.CASE_INSENSITIVE);

	/**
	 * One P=v of the WHERE clause, the value in double quotes, single quotes or none.
	 */
	private static final Pattern CONDITION = Pattern.compile("\\s*(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|(\\S+))\\s*");

	/**
	 * The password of each session made by init, since JISession does not show it.
	 */
	private static final Map<JISession, String> passwords = Collections
			.synchronizedMap(new WeakHashMap<JISession, String>());

	/**
	 * One WMI object of a machine: its class and its properties in file order.
	 */
	private static class WmiObject {
		private final String className;
		private final Map<String, String> properties = new LinkedHashMap<String, String>();

		private WmiObject(String className) {
			this.className = className;
		}

		private String get(String property) {
			String value = properties.get(property);
			return value == null ? "" : value;
		}
	}

	/**
	 * A connected namespace behind an IJIDispatch: it holds the namespace's objects and refuses any
	 * call on the dispatch, since only executeQuery reads it.
	 */
	private static class ConnectedNamespace implements InvocationHandler {
		private final List<WmiObject> objects;

		private ConnectedNamespace(List<WmiObject> objects) {
			this.objects = objects;
		}

		/**
		 * Every call on a dispatch from getWbemServices throws E_NOTIMPL, unlike a j-Interop
		 * IJIDispatch, which passes calls on to the remote WMI service; only executeQuery and
		 * getWmiObjectsCountByquery can use it here.
		 */
		public Object invoke(Object proxy, Method method, Object[] args) throws JIException {
			throw new JIException(JIErrorCodes.E_NOTIMPL, "The stand-in WMI connection answers only WMIUtils.executeQuery.");
		}
	}

	public static String[] getParams(ArrayList<String> paramsList) {
		return paramsList.toArray(new String[paramsList.size()]);
	}

	public static JISession init(String domain, String user, String password) {
		JISession session = JISession.createSession(domain, user, password);
		passwords.put(session, password);
		return session;
	}

	public static IJIDispatch getWbemServices(JISession session, String domain, String host, String wmiNamespace)
			throws JIException {
		File file = new File(System.getProperty("wmi.hosts", "stubs/wmi"), host + ".txt");
		if (!file.isFile()) {
			throw new JIException(JIErrorCodes.RPC_SERVER_UNAVAILABLE, "No WMI machine answers at '" + host + "'.");
		}
		List<String> lines;
		try {
			lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new JIException(JIErrorCodes.RPC_SERVER_UNAVAILABLE, e);
		}

		Map<String, String> account = new HashMap<String, String>();
		Map<String, List<WmiObject>> namespaces = new HashMap<String, List<WmiObject>>();
		WmiObject object = null;
		for (String line : lines) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			if (line.startsWith("[") && line.endsWith("]")) {
				String[] header = line.substring(1, line.length() - 1).trim().split("\\s+", 2);
				object = new WmiObject(header[1]);
				if (!namespaces.containsKey(header[0])) {
					namespaces.put(header[0], new ArrayList<WmiObject>());
				}
				namespaces.get(header[0]).add(object);
			} else {
				int split = line.indexOf('=');
				(object == null ? account : object.properties).put(line.substring(0, split), line.substring(split + 1));
			}
		}

		// Only the user name, ignoring case, and the password are compared, and the domain is
		// never checked. A real WMI logon differs: Windows authenticates the account in its
		// domain.
		if (!session.getUserName().equalsIgnoreCase(account.get("user"))
				|| !passwords.get(session).equals(account.get("password"))) {
			throw new JIException(JIErrorCodes.E_ACCESSDENIED, "Access is denied to '" + session.getUserName() + "' on '"
					+ host + "'.");
		}
		if (!namespaces.containsKey(wmiNamespace)) {
			throw new JIException(JIErrorCodes.E_INVALIDARG, "Invalid namespace '" + wmiNamespace + "' on '" + host + "'.");
		}
		return (IJIDispatch) Proxy.newProxyInstance(IJIDispatch.class.getClassLoader(),
				new Class<?>[] { IJIDispatch.class }, new ConnectedNamespace(namespaces.get(wmiNamespace)));
	}

	/**
	 * Returns the selected values of each matching object, object after object, in the order
	 * selected (with *, all of its values).
	 */
	public static String[] executeQuery(IJIDispatch wbemServices, String query) throws JIException {
		Matcher parsed = parse(query);
		String[] selected = parsed.group(1).trim().split("\\s*,\\s*");
		List<String> values = new ArrayList<String>();
		for (WmiObject object : matching(wbemServices, parsed)) {
			if (selected[0].equals("*")) {
				values.addAll(object.properties.values());
			} else {
				for (String property : selected) {
					values.add(object.get(property));
				}
			}
		}
		return values.toArray(new String[values.size()]);
	}

	/**
	 * Runs the queries on one connection of its own. The properties of query i are the entries of
	 * wmiParams.get(i) after the last occurrence of the query's class name; each matching object
	 * adds the row {wmiNamespace, class, value of each property} to pluginProperties. Returns the
	 * number of rows added, or -1 when the connection or a query fails.
	 */
	public static int getWmiObjectsCountByquery(ArrayList<String> wmiQuery, ArrayList<String[]> wmiParams,
			String domain, String host, String wmiNamespace, String user, String password,
			Collection<Object> pluginProperties) {
		JISession session = null;
		int count = 0;
		try {
			session = init(domain, user, password);
			IJIDispatch wbemServices = getWbemServices(session, domain, host, wmiNamespace);
			for (int i = 0; i < wmiQuery.size(); i++) {
				Matcher parsed = parse(wmiQuery.get(i));
				String className = parsed.group(2);
				List<String> params = Arrays.asList(wmiParams.get(i));
				List<String> properties = params.subList(params.lastIndexOf(className) + 1, params.size());
				for (WmiObject object : matching(wbemServices, parsed)) {
					String[] row = new String[properties.size() + 2];
					row[0] = wmiNamespace;
					row[1] = className;
					for (int j = 0; j < properties.size(); j++) {
						row[j + 2] = object.get(properties.get(j));
					}
					pluginProperties.add(row);
					count++;
				}
			}
		} catch (Exception e) {
			logger.warn("WMI query on " + host + " in " + wmiNamespace + " failed: " + e.getMessage());
			count = -1;
		} finally {
			if (session != null) {
				try {
					JISession.destroySession(session);
				} catch (JIException e) {
					logger.warn(e);
				}
			}
		}
		return count;
	}

	private static Matcher parse(String query) throws JIException {
		Matcher parsed = QUERY.matcher(query);
		if (!parsed.matches()) {
			throw new JIException(JIErrorCodes.E_INVALIDARG, "Invalid query: " + query);
		}
		return parsed;
	}

	/**
	 * The objects of the connected namespace of the query's class that meet any P=v of its WHERE
	 * clause (all of them without one); class names and values compare as WMI does, ignoring case.
	 */
	private static List<WmiObject> matching(IJIDispatch wbemServices, Matcher parsed) throws JIException {
		List<String[]> conditions = new ArrayList<String[]>();
		if (parsed.group(3) != null) {
			// Only P=v terms joined by OR are understood; WQL also allows AND, NOT, other
			// operators and parentheses, which fail here as an invalid condition.
			for (String condition : parsed.group(3).split("(?i)\\s+or\\s+")) {
				Matcher parsedCondition = CONDITION.matcher(condition);
				if (!parsedCondition.matches()) {
					throw new JIException(JIErrorCodes.E_INVALIDARG, "Invalid condition: " + condition);
				}
				conditions.add(new String[] { parsedCondition.group(1), parsedCondition.group(2) != null
						? parsedCondition.group(2) : parsedCondition.group(3) != null ? parsedCondition.group(3)
								: parsedCondition.group(4) });
			}
		}
		List<WmiObject> result = new ArrayList<WmiObject>();
		for (WmiObject object : ((ConnectedNamespace) Proxy.getInvocationHandler(wbemServices)).objects) {
			if (object.className.equalsIgnoreCase(parsed.group(2)) && (conditions.isEmpty() || meetsAny(object, conditions))) {
				result.add(object);
			}
		}
		return result;
	}

	private static boolean meetsAny(WmiObject object, List<String[]> conditions) {
		for (String[] condition : conditions) {
			if (object.get(condition[0]).equalsIgnoreCase(condition[1])) {
				return true;
			}
		}
		return false;
	}
}
