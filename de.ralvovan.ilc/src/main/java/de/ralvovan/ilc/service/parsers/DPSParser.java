package de.ralvovan.ilc.service.parsers;

import de.ralvovan.ilc.logger.ILCLogger;
import de.ralvovan.ilc.model.containers.DPSDamage;
import de.ralvovan.ilc.model.containers.DPSTarget;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.Logger;
import org.eclipse.e4.core.services.events.IEventBroker;

/**
 * Collects the damage of each combat log hit per target and attacker. A killing hit logs the
 * target's top damage line.
 */
public class DPSParser {

	/** The time every combat log line starts with, as group 1 */
	public static final String LOG_TIME = "^\\[(\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2})\\] ";

	/**
	 * The end of every combat log line: the "." the game ends its lines with may still be there,
	 * since the character the log reader cuts can be the one the tailer's UTF-16BE decoding leaves
	 * behind the ".".
	 */
	public static final String LOG_END = "\\.?$";

	/** The format of {@link #LOG_TIME} */
	public static final DateTimeFormatter LOG_TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	/** A hit: time, attacker, target, damage, damage type and, on the killing hit, the kill */
	public static final Pattern PATTERN_DAMAGE = Pattern
			.compile(LOG_TIME + "(.+?) hits (.+?) for (\\d+) points of (.+?) damage( and kills it)?" + LOG_END);

	public static final String TOPIC_NEWTARGET = "TOPIC_DPSPARSER/NEWTARGET";

	/** The payload key of {@link #TOPIC_NEWTARGET}, which maps to the target name */
	public static final String NEW_TARGET = "DPSParser.new.Target";

	private static Logger logger = ILCLogger.getInstance().getLogger();

	private final Map<String, DPSTarget> targets = new LinkedHashMap<>();

	private IEventBroker broker;

	/**
	 * Adds a damage line's hit to its target; other lines are ignored.
	 * 
	 * @param line a combat log line
	 */
	public synchronized void parseLine(String line) {
		Matcher matcher = PATTERN_DAMAGE.matcher(line);
		if (!matcher.matches()) {
			return;
		}
		String targetName = matcher.group(3);
		DPSDamage damage = new DPSDamage(matcher.group(2), Integer.parseInt(matcher.group(4)),
				LocalDateTime.parse(matcher.group(1), LOG_TIME_FORMAT), matcher.group(6) != null, matcher.group(5));
		DPSTarget target = targets.get(targetName);
		if (target == null) {
			target = new DPSTarget(targetName, damage, broker);
			targets.put(targetName, target);
			if (broker != null) {
				Map<String, String> map = new HashMap<String, String>();
				map.put(NEW_TARGET, targetName);
				broker.send(TOPIC_NEWTARGET, map);
			}
		} else {
			target.addDamage(damage);
		}
		if (target.isKilled()) {
			logger.info(target.getTopDamage());
		}
	}

	/**
	 * Returns the targets hit so far, in the order they were first hit
	 * 
	 * @return the targets
	 */
	public synchronized List<DPSTarget> getTargets() {
		return new ArrayList<>(targets.values());
	}

	/**
	 * Sets the {@link IEventBroker} handed to the targets made from now on
	 * 
	 * @param broker the broker, or null to send no events
	 */
	public void setBroker(IEventBroker broker) {
		this.broker = broker;
	}
}
