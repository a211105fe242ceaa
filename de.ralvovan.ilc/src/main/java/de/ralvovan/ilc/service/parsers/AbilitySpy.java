package de.ralvovan.ilc.service.parsers;

import de.ralvovan.ilc.model.containers.AbilitySpyEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Collects the abilities each entity uses and the damage types it deals, entities sorted by name.
 */
public class AbilitySpy {

	/** An ability line: time, entity and ability */
	public static final Pattern PATTERN_USES = Pattern.compile(DPSParser.LOG_TIME + "(.+?) uses (.+?)" + DPSParser.LOG_END);

	private final ArrayList<AbilitySpyEntity> entities = new ArrayList<>();

	/**
	 * Adds an ability line's ability or a damage line's damage type to its entity; other lines are
	 * ignored.
	 * 
	 * @param line a combat log line
	 */
	public synchronized void parseLine(String line) {
		Matcher uses = PATTERN_USES.matcher(line);
		if (uses.matches()) {
			getEntity(uses.group(2)).addAbility(uses.group(3));
			return;
		}
		Matcher damage = DPSParser.PATTERN_DAMAGE.matcher(line);
		if (damage.matches()) {
			getEntity(damage.group(2)).addDamagetype(damage.group(5));
		}
	}

	private AbilitySpyEntity getEntity(String name) {
		for (AbilitySpyEntity entity : entities) {
			if (entity.getName().equals(name)) {
				return entity;
			}
		}
		AbilitySpyEntity entity = new AbilitySpyEntity(name);
		entities.add(entity);
		Collections.sort(entities);
		return entity;
	}

	/**
	 * Returns the entities seen so far, sorted by name
	 * 
	 * @return the entities
	 */
	public synchronized List<AbilitySpyEntity> getEntities() {
		return new ArrayList<>(entities);
	}
}
