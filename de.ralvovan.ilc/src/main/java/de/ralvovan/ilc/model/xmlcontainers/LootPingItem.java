/*
 * Describes one loot item to watch: name, id, current count, target count and a limitping mode,
 * stored as JAXB XML through the annotated setters. Each setter fires a property change under its
 * FIELD_ constant, so listeners see both edits and values loaded from XML. Equality and hashing
 * use all five data fields but not the listeners.
 */
package de.ralvovan.ilc.model.xmlcontainers;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

@XmlRootElement
public class LootPingItem {
	
	public static final String FIELD_NAME = "name";
	public static final String FIELD_COUNT = "count";
	public static final String FIELD_ID = "id";
	public static final String FIELD_TARGET = "target";
	public static final String FIELD_LIMITPING = "limitping";
	/**
	 * Values for limitping; the no-argument constructor defaults to LIMITPING_ALWAYS.
	 */
	public static final String LIMITPING_ALWAYS = "always";
	public static final String LIMITPING_TARGET = "target";
	
	private int count;
	private int target;
	private long id;
	private String name;
	private String limitping;
	
	private PropertyChangeSupport changes = new PropertyChangeSupport(this);	

	public LootPingItem(int count, long id, String name, int target,String limitping) {
		this.count = count;
		this.id = id;
		this.name = name;
		this.target=target;
		this.limitping=limitping;
	}

	/**
	 * JAXB creates instances through this constructor; it sets count and target to 0, id to -1, an
	 * empty name and LIMITPING_ALWAYS.
	 */
	public LootPingItem() {
		this(0,-1,"",0,LIMITPING_ALWAYS);
	}

	public int getCount() {
		return count;
	}

	@XmlElement
	public void setCount(int count) {
		int oldCount = this.count;
		this.count = count;
		// PropertyChangeSupport skips the event when old and new values are equal, so setting the
		// same count notifies no one.
		changes.firePropertyChange(FIELD_COUNT, oldCount, count);
	}
	
	@XmlElement
	public void setTarget(int target) {
		int oldTarget = this.target;
		this.target = target;
		changes.firePropertyChange(FIELD_TARGET, oldTarget, target);
	}

	public String getName() {
		return name;
	}

	@XmlElement
	public void setName(String name) {
		String oldName= this.name;
		this.name = name;
		changes.firePropertyChange(FIELD_NAME, oldName, name);
	}

	public long getId() {
		return id;
	}
	
	public void addPropertyChangeListener(final PropertyChangeListener l) {
		changes.addPropertyChangeListener(l);
	}
	
	public void removePropertyChangeListener(final PropertyChangeListener l){
		changes.removePropertyChangeListener(l);
	}

	/**
	 * Uses every data field, so an item whose setters run after it is placed in a hash set or used
	 * as a map key can no longer be found there; the id's two 32-bit halves are XOR-folded into
	 * one int.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + count;
		result = prime * result + (int) (id ^ (id >>> 32));
		result = prime * result + ((limitping == null) ? 0 : limitping.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + target;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		LootPingItem other = (LootPingItem) obj;
		if (count != other.count)
			return false;
		if (id != other.id)
			return false;
		if (limitping == null) {
			if (other.limitping != null)
				return false;
		} else if (!limitping.equals(other.limitping))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (target != other.target)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "LootPingItem [count=" + count + ", target=" + target + ", id=" + id + ", name=" + name + ", limitping="
				+ limitping + "]";
	}

	

	@XmlElement
	public void setId(long id) {
		Long oldId = this.id;
		this.id = id;
		changes.firePropertyChange(FIELD_ID, oldId, id);
	}
	
	/**
	 * Returns a new item with the same five values but a fresh, empty listener list.
	 */
	public LootPingItem copy() {
		return new LootPingItem(count, id, name, target, limitping);
	}

	public int getTarget() {
		return target;
	}

	public String getLimitping() {
		return limitping;
	}

	@XmlElement
	public void setLimitping(String limitping) {
		String oldLimitping = this.limitping;
		this.limitping = limitping;
		changes.firePropertyChange(FIELD_LIMITPING, oldLimitping, limitping);
	}
	
	
}
