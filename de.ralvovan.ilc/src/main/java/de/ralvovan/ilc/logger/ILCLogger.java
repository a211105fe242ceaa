package de.ralvovan.ilc.logger;

import java.io.File;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.config.builder.api.AppenderComponentBuilder;
import org.apache.logging.log4j.core.config.builder.api.ComponentBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilderFactory;
import org.apache.logging.log4j.core.config.builder.api.LayoutComponentBuilder;
import org.apache.logging.log4j.core.config.builder.api.RootLoggerComponentBuilder;
import org.apache.logging.log4j.core.config.builder.impl.BuiltConfiguration;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

/**
 * <i>ILC Logger</i>
 */
public class ILCLogger {

	/**
	 * The {@link Logger} used to log information on the system
	 */
	private Logger logger;

	/**
	 * The workspace folder
	 */
	private File workSpaceFile = new File(Platform.getInstanceLocation().getURL().getPath());

	/**
	 * The log file {@link LoggerContext}
	 */
	private LoggerContext ctx;

	/**
	 * Reference to the preference store
	 */
	private IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("de.ralvovan.ilc");

	/**
	 * Instance of this logger
	 */
	private static ILCLogger instance;

	/**
	 * Constructs a new ILC Logger
	 */
	private ILCLogger() {
		// An unknown or missing stored level name makes Level.toLevel return null, so the level
		// falls back to INFO.
		Level level = Level.toLevel(prefs.get("debugLevel", ""), null);
		if (level == null) {
			level = Level.INFO;
		}
		// Configure the logger
		ConfigurationBuilder<BuiltConfiguration> builder = ConfigurationBuilderFactory.newConfigurationBuilder();
		RootLoggerComponentBuilder rootLogger = builder.newRootLogger(level);
		LayoutComponentBuilder standard = builder.newLayout("PatternLayout");
		standard.addAttribute("pattern", "%d %C{1}.%M [%-5level]   %msg%n%throwable");
		String[] pargs = Platform.getApplicationArgs();
		for (String arg : pargs) {
			// Console output is added only when this argument is given; the rolling file appender
			// below is always added.
			if (arg.equals("-doConsoleLogging")) {
				AppenderComponentBuilder consoleAppender = builder.newAppender("stdout", "Console");
				consoleAppender.add(standard);
				builder.add(consoleAppender);
				rootLogger.add(builder.newAppenderRef("stdout"));
			}
		}
		// Always do File Logging
		AppenderComponentBuilder fileAppender = builder.newAppender("rolling", "RollingFile");
		fileAppender.addAttribute("fileName", workSpaceFile.getAbsolutePath() + File.separator + "companion.log");
		fileAppender.addAttribute("filePattern",
				workSpaceFile.getAbsolutePath() + File.separator + "companion-%i.log.zip");
		// The log rolls over once it reaches 30 MB, and at most 5 zipped files, companion-1 to
		// companion-5, are kept.
		ComponentBuilder<?> triggeringPolicies = builder.newComponent("Policies").addComponent(builder
				.newComponent("SizeBasedTriggeringPolicy").addAttribute("size", "30M"));
		ComponentBuilder<?> rollOverstrategy = builder.newComponent("DefaultRolloverStrategy").addAttribute("max", 5);
		fileAppender.addComponent(rollOverstrategy);
		fileAppender.addComponent(triggeringPolicies);
		fileAppender.add(standard);
		builder.add(fileAppender);
		rootLogger.add(builder.newAppenderRef("rolling"));
		builder.add(rootLogger);

		// Configurator.initialize builds the context once; the appenders and level set up above
		// apply from this point on.
		ctx = Configurator.initialize(builder.build());
		logger = ctx.getLogger("de.ralvovan.ilc.logger");
		logger.info("Logging has started. Logging level: " + logger.getLevel());
	}

	/**
	 * Makes sure only one instance of the logger is running in the application
	 * 
	 * @return the instance
	 */
	public static synchronized ILCLogger getInstance() {
		// This is synchronized, so concurrent first calls construct only one logger and one
		// logging context.
		if (instance == null) {
			instance = new ILCLogger();
		}
		return instance;
	}

	public synchronized Logger getLogger() {
		return logger;
	}

	/**
	 * Sets the log level
	 * 
	 * @param level drop level for the logger
	 */
	public void setLevel(Level level) {
		// The level is stored first so that the next start of the application reads it back in the
		// constructor.
		prefs.put("debugLevel", level.name());
		try {
			prefs.flush();
		} catch (BackingStoreException e) {
			// A failed flush is only logged; the level still changes for this run but may not
			// survive a restart.
			logger.throwing(e);
		}
		Configuration configuration = ctx.getConfiguration();
		// Only the root logger is configured, so this lookup yields the root LoggerConfig and the
		// new level applies to every logger in this context.
		LoggerConfig loggerConfig = configuration.getLoggerConfig(logger.getName());
		loggerConfig.setLevel(level);
		// Loggers keep their level cached until updateLoggers is called, so the change takes
		// effect only after this.
		ctx.updateLoggers();
		logger.info("Logging level has been set to: " + logger.getLevel());
	}

}
