/*
 * Checks the version webpage action against a plugin for dc1, fed through a ModuleService that
 * forwards to that plugin. With the right password the handler text is dropped from the URL; with
 * a wrong one no version is found and the action throws.
 */
package fenberen.bss.enetworkmanagementsystem.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.brireria.eNetworkManagementSystem.core.dto.ManagedObjectDTO;
import com.brireria.eNetworkManagementSystem.core.service.ModuleService;

import java.util.Collection;

import org.junit.Test;

import fenberen.bss.enetworkmanagementsystem.modules.action.OpenWebpageForActiveDirectoryVersion;

public class OpenWebpageForActiveDirectoryVersionTest {

	private static final String URL = "https://support.example.com/active-directory/%VERSION%";

	private static OpenWebpageForActiveDirectoryVersion action(String password) {
		final ActiveDirectory plugin = new CoreForTests("dc1", password).plugin;
		// The subtype is ignored; every request goes to the one plugin.
		return new OpenWebpageForActiveDirectoryVersion(new ModuleService() {
			public Collection<Object> loadManagedObjectPropertiesData(String deviceSubtype, ManagedObjectDTO managedObject) {
				return plugin.loadManagedObjectPropertiesData(managedObject);
			}
		});
	}

	@Test
	public void theUrlLosesTheHandlerText() {
		// The expected URL ends where %VERSION% stood, with nothing put in its place.
		assertEquals("https://support.example.com/active-directory/",
				action("secret").openWebpageForActiveDirectoryVersion(URL, "%VERSION%", CoreForTests.MANAGED_OBJECT));
	}

	@Test
	public void withoutAVersionItFails() {
		try {
			action("wrong").openWebpageForActiveDirectoryVersion(URL, "%VERSION%", CoreForTests.MANAGED_OBJECT);
			fail("no version must fail");
		} catch (RuntimeException e) {
			assertEquals("Cannot obtain Active Directory version.", e.getMessage());
		}
	}
}
