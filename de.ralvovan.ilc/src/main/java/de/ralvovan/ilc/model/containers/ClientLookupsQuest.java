package de.ralvovan.ilc.model.containers;

import java.util.ArrayList;
import java.util.List;

/**
 * A quest found in the ClientLookups.def by its title, with the texts of its nodes. A title that
 * was not found gives a quest marked invalid.
 */
public class ClientLookupsQuest {

	private String name;
	private int id;
	private List<String> texts = new ArrayList<>();
	private boolean invalid;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public List<String> getTexts() {
		return texts;
	}

	public void addTexts(List<String> texts) {
		this.texts.addAll(texts);
	}

	public boolean isInvalid() {
		return invalid;
	}

	public void setInvalid(boolean invalid) {
		this.invalid = invalid;
	}
}
