package de.ralvovan.ilc.model.containers;

/**
 * A damage type an entity was seen to deal, with a back-reference to that entity.
 */
public class AbilitySpyDamageType {

	private final String name;
	private final AbilitySpyEntity entity;

	public AbilitySpyDamageType(String name, AbilitySpyEntity entity) {
		this.name = name;
		this.entity = entity;
	}

	public String getName() {
		return name;
	}
}
