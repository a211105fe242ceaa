/*
 * JAXB root element in the questspy namespace, holding the XMLQuestSpyQuest list; each entry is
 * mapped to a quest element through the annotated setter.
 */
package de.ralvovan.ilc.model.xmlcontainers;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.List;

@XmlRootElement (namespace = "de.ralvovan.ilc.questspymodel")
public class XMLQuestSpyQuestList {

	private List<XMLQuestSpyQuest> items;

	@XmlElement(name = "quest")
	public void setItems(List<XMLQuestSpyQuest> itemlist) {
		items = itemlist;
	}
	
	public List<XMLQuestSpyQuest> getItems(){
		return items;
	}
}
