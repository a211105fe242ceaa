package de.ralvovan.ilc.service.parsers;

import de.ralvovan.ilc.logger.ILCLogger;
import de.ralvovan.ilc.model.xmlcontainers.LootPingItem;
import de.ralvovan.ilc.model.xmlcontainers.LootPingItemList;
import de.ralvovan.ilc.service.WorkspaceXML;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.Logger;
import org.eclipse.e4.core.services.events.IEventBroker;

/**
 * Counts the watched items of the loot ping file in the workspace folder from the combat log's
 * loot lines, and pings for them.
 */
public class LootPing {

	/** A loot line: time, count and item name */
	public static final Pattern PATTERN_LOOT = Pattern.compile(DPSParser.LOG_TIME + "You loot (\\d+) (.+?)" + DPSParser.LOG_END);

	/** The name of the loot ping file in the workspace folder */
	public static final String LOOTPING_FILE = "lootping.xml";

	/** The topic sent with the pinged {@link LootPingItem} */
	public static final String TOPIC_PING = "TOPIC_LOOTPING/PING";

	private static Logger logger = ILCLogger.getInstance().getLogger();

	private List<LootPingItem> items = new ArrayList<>();

	private IEventBroker broker;

	/**
	 * Reads the watched items; without a loot ping file none are watched.
	 */
	public LootPing() {
		LootPingItemList list = WorkspaceXML.load(LOOTPING_FILE, LootPingItemList.class);
		if (list != null && list.getItems() != null) {
			items = list.getItems();
		}
	}

	/**
	 * Adds a loot line's count to the watched item of that name. Items with limitping "always"
	 * ping each time, those with "target" once when the count reaches the target.
	 * 
	 * @param line a combat log line
	 */
	public synchronized void parseLine(String line) {
		Matcher matcher = PATTERN_LOOT.matcher(line);
		if (!matcher.matches()) {
			return;
		}
		for (LootPingItem item : items) {
			if (item.getName().equals(matcher.group(3))) {
				int oldCount = item.getCount();
				item.setCount(oldCount + Integer.parseInt(matcher.group(2)));
				if (LootPingItem.LIMITPING_ALWAYS.equals(item.getLimitping())
						|| (LootPingItem.LIMITPING_TARGET.equals(item.getLimitping()) && oldCount < item.getTarget()
								&& item.getCount() >= item.getTarget())) {
					ping(item);
				}
			}
		}
	}

	private void ping(LootPingItem item) {
		logger.info("Loot ping: " + item.getName() + " " + item.getCount() + "/" + item.getTarget());
		if (broker != null) {
			broker.send(TOPIC_PING, item);
		}
	}

	/**
	 * Returns the watched items
	 * 
	 * @return the live list of items
	 */
	public List<LootPingItem> getItems() {
		return items;
	}

	/**
	 * Sets the {@link IEventBroker} the pings are sent with
	 * 
	 * @param broker the broker, or null to send no events
	 */
	public void setBroker(IEventBroker broker) {
		this.broker = broker;
	}
}
