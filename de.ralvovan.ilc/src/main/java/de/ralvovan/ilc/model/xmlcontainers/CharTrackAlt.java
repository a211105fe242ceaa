package de.ralvovan.ilc.model.xmlcontainers;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * An alternative character of a main character, with the player's notes, mapped by JAXB through
 * its annotated setters.
 */
@XmlRootElement
public class CharTrackAlt {

	private String name = "";
	private String notes = "";

	public String getName() {
		return name;
	}

	@XmlElement
	public void setName(String name) {
		this.name = name;
	}

	public String getNotes() {
		return notes;
	}

	@XmlElement
	public void setNotes(String notes) {
		this.notes = notes;
	}
}
