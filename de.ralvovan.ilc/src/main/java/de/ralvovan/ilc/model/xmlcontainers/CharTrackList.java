/*
 * JAXB root element in the chartrack namespace, wrapping the list of CharTrackMain entries; each
 * entry is written and read as a Mainchar element through the annotated setter.
 */
package de.ralvovan.ilc.model.xmlcontainers;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.List;

@XmlRootElement (namespace = "de.ralvovan.ilc.chartrackmodel")
public class CharTrackList {

	private List<CharTrackMain> mainchars;

	@XmlElement (name = "Mainchar")
	public void setMainchars(List<CharTrackMain> mainchars) {
		this.mainchars = mainchars;
	}
	
	public List<CharTrackMain> getMainchars(){
		return mainchars;
	}
	
}
