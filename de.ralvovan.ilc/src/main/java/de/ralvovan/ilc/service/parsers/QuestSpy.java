package de.ralvovan.ilc.service.parsers;

import de.ralvovan.ilc.logger.ILCLogger;
import de.ralvovan.ilc.model.containers.ClientLookupsQuest;
import de.ralvovan.ilc.model.xmlcontainers.XMLQuestSpyQuest;
import de.ralvovan.ilc.model.xmlcontainers.XMLQuestSpyQuestList;
import de.ralvovan.ilc.service.WorkspaceXML;
import de.ralvovan.ilc.service.filereaders.ClientLookupsServiceFactory;
import de.ralvovan.ilc.service.filereaders.IClientLookupsService;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.Logger;

/**
 * Looks the quests seen in the combat log up in the ClientLookups.def, logs their texts and keeps
 * them in the quest file in the workspace folder.
 */
public class QuestSpy {

	/** A new quest line: time and quest title */
	public static final Pattern PATTERN_NEWQUEST = Pattern.compile(DPSParser.LOG_TIME + "New quest: (.+?)" + DPSParser.LOG_END);

	/** The name of the quest file in the workspace folder */
	public static final String QUESTSPY_FILE = "questspy.xml";

	private static Logger logger = ILCLogger.getInstance().getLogger();

	/** Parsed on the first quest line */
	private IClientLookupsService clientLookups;

	private XMLQuestSpyQuestList questList;

	/**
	 * Reads the quests kept so far; without a quest file the list starts empty.
	 */
	public QuestSpy() {
		questList = WorkspaceXML.load(QUESTSPY_FILE, XMLQuestSpyQuestList.class);
		if (questList == null) {
			questList = new XMLQuestSpyQuestList();
		}
		if (questList.getItems() == null) {
			questList.setItems(new ArrayList<>());
		}
	}

	/**
	 * Keeps a new quest line's quest and logs its texts, if the ClientLookups.def knows it and it
	 * is not kept yet; other lines are ignored.
	 * 
	 * @param line a combat log line
	 */
	public synchronized void parseLine(String line) {
		Matcher matcher = PATTERN_NEWQUEST.matcher(line);
		if (!matcher.matches()) {
			return;
		}
		if (clientLookups == null) {
			clientLookups = ClientLookupsServiceFactory.getInstance();
			clientLookups.parse();
		}
		ClientLookupsQuest quest = clientLookups.getQuest(matcher.group(2));
		if (quest.isInvalid()) {
			logger.info("Quest not found in the ClientLookups.def: " + quest.getName());
			return;
		}
		for (XMLQuestSpyQuest kept : questList.getItems()) {
			if (kept.getName().equals(quest.getName())) {
				logger.debug("Quest already kept: " + quest.getName());
				return;
			}
		}
		XMLQuestSpyQuest xmlQuest = new XMLQuestSpyQuest();
		xmlQuest.setName(quest.getName());
		xmlQuest.setId(quest.getId());
		xmlQuest.setTexts(quest.getTexts());
		questList.getItems().add(xmlQuest);
		WorkspaceXML.save(QUESTSPY_FILE, questList);
		logger.info("New quest: " + quest.getName() + " (" + quest.getId() + ")");
		for (String text : quest.getTexts()) {
			logger.info(text);
		}
	}

	/**
	 * Returns the quests kept so far
	 * 
	 * @return the live list of quests
	 */
	public synchronized List<XMLQuestSpyQuest> getQuests() {
		return questList.getItems();
	}
}
