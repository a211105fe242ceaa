package de.ralvovan.ilc.model.xmlcontainers;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

/**
 * A quest seen in the combat log, with its ClientLookups id and texts, mapped by JAXB through its
 * annotated setters.
 */
@XmlRootElement
public class XMLQuestSpyQuest {

	private String name;
	private int id;
	private List<String> texts = new ArrayList<>();

	public String getName() {
		return name;
	}

	@XmlElement
	public void setName(String name) {
		this.name = name;
	}

	public int getId() {
		return id;
	}

	@XmlElement
	public void setId(int id) {
		this.id = id;
	}

	public List<String> getTexts() {
		return texts;
	}

	@XmlElement(name = "text")
	public void setTexts(List<String> texts) {
		this.texts = texts;
	}
}
