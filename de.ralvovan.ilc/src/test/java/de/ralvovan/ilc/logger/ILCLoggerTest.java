/*
 * Checks ILCLogger against the workspace folder: a started logger writes its start line to
 * companion.log and has console and rolling appenders, setLevel takes effect at once and is stored
 * in the instance preferences, and a new start reads the stored level back, taking INFO for an
 * unknown or missing one.
 */
package de.ralvovan.ilc.logger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.config.Configurator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

/**
 * Runs last (the tests are run with class order by annotation), as it restarts the logging.
 */
@Order(Integer.MAX_VALUE)
class ILCLoggerTest {

	private static final File WORKSPACE = new File(Platform.getInstanceLocation().getURL().getPath());

	@Test
	void logsToTheWorkspaceAndKeepsTheLevelSet() throws Exception {
		org.apache.logging.log4j.Logger logger = ILCLogger.getInstance().getLogger();
		assertTrue(Files.readString(new File(WORKSPACE, "companion.log").toPath())
				.contains("Logging has started. Logging level: INFO"));
		// The tests run with -doConsoleLogging
		assertTrue(((Logger) logger).getContext().getConfiguration().getAppenders().keySet().containsAll(
				java.util.List.of("stdout", "rolling")));

		// The level has to be in the preferences file right after setLevel, under the key
		// debugLevel.
		ILCLogger.getInstance().setLevel(Level.DEBUG);
		assertTrue(logger.isDebugEnabled());
		File prefs = new File(WORKSPACE, ".metadata/.plugins/org.eclipse.core.runtime/.settings/de.ralvovan.ilc.prefs");
		assertTrue(Files.readString(prefs.toPath()).contains("debugLevel=DEBUG"));
		// Setting INFO again keeps DEBUG from carrying over into the next test.
		ILCLogger.getInstance().setLevel(Level.INFO);
		assertFalse(logger.isDebugEnabled());
	}

	@Test
	void nextStartReadsTheStoredLevelAndFallsBackToInfo() throws Exception {
		IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("de.ralvovan.ilc");
		// Each case pairs the stored debugLevel with the level expected after a restart. An
		// unknown name such as LOUD and a removed key both give INFO.
		String[][] cases = { { "WARN", "WARN" }, { "LOUD", "INFO" }, { null, "INFO" } };
		for (String[] levels : cases) {
			if (levels[0] == null) {
				prefs.remove("debugLevel");
			} else {
				prefs.put("debugLevel", levels[0]);
			}
			// Shutting down the log4j context and clearing the singleton makes the next
			// getInstance build a new logger that reads the preference again, which is why the
			// class is ordered last.
			Configurator.shutdown(((Logger) ILCLogger.getInstance().getLogger()).getContext());
			Field instance = ILCLogger.class.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
			assertEquals(Level.valueOf(levels[1]), ILCLogger.getInstance().getLogger().getLevel());
		}
	}
}
