/*
 * JAXB root element in the lootping namespace, holding the LootPingItem list; each item is mapped
 * to an Item element through the annotated setter.
 */
package de.ralvovan.ilc.model.xmlcontainers;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.List;

@XmlRootElement(namespace = "de.ralvovan.ilc.lootpingmodel")
public class LootPingItemList {

	private List<LootPingItem> items;

	@XmlElement(name = "Item")
	public void setItems(List<LootPingItem> itemlist) {
		items = itemlist;
	}
	
	public List<LootPingItem> getItems(){
		return items;
	}
}
