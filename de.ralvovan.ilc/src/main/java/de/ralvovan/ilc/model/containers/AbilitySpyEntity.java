/*
 * Holds one named entity with its abilities and damage types, each kept once by name and created
 * with a link back to this entity; entities sort alphabetically by name.
 */
package de.ralvovan.ilc.model.containers;

import java.util.ArrayList;

public class AbilitySpyEntity implements Comparable<AbilitySpyEntity> {
	
    private final String name;
    private ArrayList<AbilitySpyAbility> abilities;
    private ArrayList<AbilitySpyDamageType> damagetypes;
	

	
	public AbilitySpyEntity(String name) {
		this.name = name;
		abilities= new ArrayList<>();
		damagetypes = new ArrayList<>();
	}
	
	public String getName() {
		return name;
	}
	
	public ArrayList<AbilitySpyAbility> getAbilities() {
		return abilities;
	}
	
	public ArrayList<AbilitySpyDamageType> getDamagetypes() {
		return damagetypes;
	}
	
	/**
	 * Scans the whole list for an ability with an equal name (case-sensitive) and adds a new one
	 * only when none matches, so repeated calls with one name keep a single entry.
	 */
	public void addAbility(String name ) {
		boolean found = false;
		for(AbilitySpyAbility ability:abilities) {
			if(ability.getName().equals(name)) {
				found=true;
			}
		}
		if(!found) {
			abilities.add(new AbilitySpyAbility(name,this));
		}
	}
	
	public void addDamagetype(String name) {
		boolean found=false;
		for(AbilitySpyDamageType type: damagetypes) {
			if(type.getName().equals(name)) {
				found = true;
			}
		}
		if(!found) {
			damagetypes.add(new AbilitySpyDamageType(name,this));
		}
	}

	@Override
	public int compareTo(AbilitySpyEntity entity) {
		return name.compareTo(entity.getName());
	}
	
}
