package de.ralvovan.ilc.model.xmlcontainers;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

/**
 * A main character with the player's notes and its alternative characters, mapped by JAXB through
 * its annotated setters. Each Alt element becomes one entry of the alts.
 */
@XmlRootElement
public class CharTrackMain {

	private String name = "";
	private String notes = "";
	private List<CharTrackAlt> alts = new ArrayList<>();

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

	public List<CharTrackAlt> getAlts() {
		return alts;
	}

	@XmlElement(name = "Alt")
	public void setAlts(List<CharTrackAlt> alts) {
		this.alts = alts;
	}
}
