package de.ralvovan.ilc.model.containers;

/**
 * An ability an entity was seen to use, with a back-reference to that entity.
 */
public class AbilitySpyAbility {

	private final String name;
	private final AbilitySpyEntity entity;

	public AbilitySpyAbility(String name, AbilitySpyEntity entity) {
		this.name = name;
		this.entity = entity;
	}

	public String getName() {
		return name;
	}
}
