package de.ralvovan.ilc.service.filereaders;

import de.ralvovan.ilc.logger.ILCLogger;
import de.ralvovan.ilc.service.parsers.AbilitySpy;
import de.ralvovan.ilc.service.parsers.DPSParser;
import de.ralvovan.ilc.service.parsers.LootPing;
import de.ralvovan.ilc.service.parsers.QuestSpy;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.input.Tailer;
import org.apache.commons.io.input.TailerListenerAdapter;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.e4.core.services.events.IEventBroker;

/**
 * This class will read in the newest combatlog file and pass each new line to the parsers.<br>
 * What events will be fired and to whom depends on the parsers.
 *
 */
public class LogFileReaderServiceImpl implements ILogFileReaderService {

	// CONSTANTS
	/**
	 * the time in milliseconds the tailer waits, when it reaches the end of the file and has to wait for new lines
	 */
	private static final long SLEEP_TIME_TAILER = 1000;

	/**
	 * the time in milliseconds this service will wait, until it rescans the directory again (e.g. after
	 * file doesn't exist anymore, or no file could be found)
	 */
	private static final long SLEEP_TIME_NEWLOGFILE = 10000;

	/**
	 * the time the main thread sleeps, when waiting for a new logfile or the current one to be rotated.
	 */
	private static final long SLEEP_TIME_MAIN = 500;

	/**
	 * With true the tailer starts at the end of the file and skips existing lines. The
	 * "-fromStart" argument turns this off.
	 */
	private boolean tailer_from_end = true;

	private static Logger logger = ILCLogger.getInstance().getLogger();

	private DPSParser dpsparser;

	private File currentfile = null;

	private LootPing lootping;

	private AbilitySpy abilityspy;

	private QuestSpy questSpy;

	private IEventBroker broker;

	public LogFileReaderServiceImpl() {
		this.dpsparser = new DPSParser();
		this.lootping = new LootPing();
		this.abilityspy = new AbilitySpy();
		this.questSpy = new QuestSpy();
		for (String arg : Platform.getApplicationArgs()) {
			if (arg.equals("-fromStart")) {
				tailer_from_end = false;
			}
		}

		// The watch loop never returns, so it runs on its own thread and the constructor can
		// finish.
		new Thread() {
			@Override
			public void run() {
				doLogging();
			}
		}.start();
	}

	/**
	 * main logging loop. will search for new log files and start a new {@link Tailer} for them.
	 */
	private void doLogging() {
		logger.traceEntry();
		LineListener listener = new LineListener();
		currentfile = findfile();
		// Blocks this thread until a log file exists. Each failed scan waits
		// SLEEP_TIME_NEWLOGFILE, which is 10 seconds.
		while (currentfile == null) {
			logger.warn("Logfile not yet available. Waiting " + SLEEP_TIME_NEWLOGFILE / 1000
					+ " seconds to rescan the directory.");
			try {
				Thread.sleep(SLEEP_TIME_NEWLOGFILE);
			} catch (InterruptedException e) {
				logger.throwing(e);
			}
			currentfile = findfile();
		}
		// Combat logs are read as UTF-16BE with a 4096-byte buffer. The tailer polls every second
		// once it reaches the end of the file.
		Tailer tailer = Tailer.create(currentfile, StandardCharsets.UTF_16BE, listener, SLEEP_TIME_TAILER,
				tailer_from_end, false, 4096);
		while (true) {
			// A new tailer starts when the file disappears or a newer .txt appears. The tailer on the
			// earlier file is stopped then.
			if (currentfile != null && currentfile.exists() && currentfile.equals(findfile())) { // no new logfile
				try {
					Thread.sleep(SLEEP_TIME_MAIN);
				} catch (InterruptedException e) {
					logger.throwing(e);
				}
			} else {
				currentfile = findfile();
				if (currentfile != null) {
					logger.info("Starting to log a new log file: " + currentfile);
					// The same listener is shared by all tailers.
					tailer.stop();
					tailer = Tailer.create(currentfile, StandardCharsets.UTF_16BE, listener, SLEEP_TIME_TAILER,
							tailer_from_end, false, 4096);
				} else { // rotation was caused by no logfiles being available.
					logger.warn(
							"Log file has changed or is not available anymore. Waiting " + SLEEP_TIME_NEWLOGFILE / 1000
							+ " seconds to rescan the directory.");
					try {
						Thread.sleep(SLEEP_TIME_NEWLOGFILE);
					} catch (InterruptedException e) {
						logger.throwing(e);
					}
				}
			}
		}
	}

	/**
	 * the line listener that will listen to new lines and then call the interested parse services to parse the line.<br>
	 * This will cause the services to fire events accordingly.
	 *
	 */
	private class LineListener extends TailerListenerAdapter {
		/**
		 * Every parser receives every line, including empty ones, and they are called in this
		 * order.
		 */
		@Override
		public void handle(String line) {
			/*
			 * the last character of the trimmed line is cut off here, instead of in each single parser.
			 */
			line = line.trim();
			if (!line.isEmpty()) {
				// Drops the last character of the trimmed line. For example, "abc;" becomes "abc".
				line = line.substring(0, line.length() - 1);
			}

			if (!line.equals("")) {
				logger.debug(line);
			}
			dpsparser.parseLine(line);
			lootping.parseLine(line);
			abilityspy.parseLine(line);
			questSpy.parseLine(line);
		}
	}

	/**
	 * returns the newest combat log file, or null if no combat log file is available.
	 *
	 * @return
	 */
	private File findfile() {
		IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("de.ralvovan.ilc");

		File newestfile = null;

		String istariaDir = prefs.get("istariaDirectory", "");

		if (!istariaDir.isEmpty()) {
			Path istariaPath = Paths.get(istariaDir + File.separator + "logs");
			if (!istariaPath.toFile().exists()) {
				logger.debug(istariaPath.toString() + " does not exist.");
			} else {
				// Walks the logs folder including subdirectories and considers any path ending in
				// ".txt".
				try (Stream<Path> walk = Files.walk(istariaPath)) {
					List<String> result = walk.map(x -> x.toString()).filter(f -> f.endsWith(".txt"))
							.collect(Collectors.toList());
					if (!result.isEmpty()) // anything in the directory?
					{
						for (String fileName : result) {
							File file = new File(fileName);
							if (newestfile == null) { // first file?
								newestfile = file;
							} else { // not first file
								// The current newest is replaced only if it is a regular file and
								// is older than the candidate.
								if (newestfile.isFile() && newestfile.lastModified() < file.lastModified()) {
									newestfile = file;
								}
							}
						}
					}
				} catch (IOException e) {
					logger.throwing(e);
				}
			}
		}
		return newestfile;
	}

	@Override
	public LootPing getLootPing() {
		return lootping;
	}

	@Override
	public DPSParser getDPSParser() {
		return dpsparser;
	}

	@Override
	public File getCurrentFile() {
		return currentfile;
	}

	@Override
	public AbilitySpy getAbilityspy() {
		return abilityspy;
	}

	@Override
	public QuestSpy getQuestSpy() {
		return questSpy;
	}

	@Override
	public IEventBroker getBroker() {
		return broker;
	}

	@Override
	public void setBroker(IEventBroker broker) {
		this.broker = broker;
		this.dpsparser.setBroker(broker);
		this.lootping.setBroker(broker);
	}

}
