package de.ralvovan.ilc.model.containers;

import java.util.ArrayList;
import java.util.List;

/**
 * One LOOKUP_NODE of the ClientLookups.def file. Nodes sort by their elookuptype.
 */
public class ClientLookupsNode implements Comparable<ClientLookupsNode> {

	private int elookuptype;
	private int id;
	private String etype;
	private ArrayList<String> texts = new ArrayList<>();
	private ArrayList<String> keywords = new ArrayList<>();

	public void setElookuptype(int elookuptype) {
		this.elookuptype = elookuptype;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setEtype(String etype) {
		this.etype = etype;
	}

	/**
	 * Returns the live list of texts in the order they were read.
	 */
	public List<String> getTexts() {
		return texts;
	}

	public void addText(String text) {
		texts.add(text);
	}

	public void addKeyword(String keyword) {
		keywords.add(keyword);
	}

	@Override
	public int compareTo(ClientLookupsNode node) {
		return Integer.compare(elookuptype, node.elookuptype);
	}
}
