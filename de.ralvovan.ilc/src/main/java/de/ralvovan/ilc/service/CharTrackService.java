package de.ralvovan.ilc.service;

import de.ralvovan.ilc.model.xmlcontainers.CharTrackList;
import de.ralvovan.ilc.model.xmlcontainers.CharTrackMain;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the player's main characters and their alts as CharTrackList XML in the workspace folder.
 */
public class CharTrackService {

	/** The name of the character file in the workspace folder */
	public static final String CHARTRACK_FILE = "chartrack.xml";

	private static CharTrackService instance;

	private CharTrackList charTrackList;

	/**
	 * Reads the character file; without one the list starts empty.
	 */
	private CharTrackService() {
		charTrackList = WorkspaceXML.load(CHARTRACK_FILE, CharTrackList.class);
		if (charTrackList == null) {
			charTrackList = new CharTrackList();
		}
		if (charTrackList.getMainchars() == null) {
			charTrackList.setMainchars(new ArrayList<>());
		}
	}

	/**
	 * Makes sure only one instance of the service is running in the application
	 * 
	 * @return the instance
	 */
	public static synchronized CharTrackService getInstance() {
		if (instance == null) {
			instance = new CharTrackService();
		}
		return instance;
	}

	/**
	 * Returns the live list of main characters.
	 * 
	 * @return the main characters
	 */
	public List<CharTrackMain> getCharacters() {
		return charTrackList.getMainchars();
	}

	/**
	 * Writes the characters to the character file.
	 */
	public void save() {
		WorkspaceXML.save(CHARTRACK_FILE, charTrackList);
	}
}
