/*
 * Carries one parsed hit: who dealt it, how much, when, which damage type, and whether it killed
 * the target; DPSTarget and DPSAttacker read these values to build their totals.
 */
package de.ralvovan.ilc.model.containers;

import java.time.LocalDateTime;

public class DPSDamage {

	private String attacker;
	private int damage;
	private LocalDateTime date;
	private boolean killed;
	private String damagetype;
	
	public DPSDamage(String attacker, int damage, LocalDateTime date, boolean killed,String damagetype) {
		this.attacker = attacker;
		this.damage = damage;
		this.date = date;
		this.killed = killed;
		this.damagetype = damagetype;
	}
	
	public String getAttacker() {
		return attacker;
	}
	public int getDamage() {
		return damage;
	}
	
	public LocalDateTime getDate() {
		return date;
	}

	public boolean isKilled() {
		return killed;
	}

	public String getDamagetype() {
		return damagetype;
	}

	
	
	
	
}
