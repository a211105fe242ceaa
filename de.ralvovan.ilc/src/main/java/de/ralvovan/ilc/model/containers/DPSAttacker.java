/*
 * Accumulates every hit one attacker dealt. The first hit builds the object, and each later hit
 * goes through addDamage, which updates min and max, per-type totals, hit count and total damage,
 * then recomputes damage per second. Changes to total damage and DPS are announced to registered
 * property listeners under FIELD_DAMAGE and FIELD_DPS; attackers order by total damage.
 */
package de.ralvovan.ilc.model.containers;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.HashMap;

public class DPSAttacker implements Comparable<DPSAttacker> {

	private String name;
	private LocalDateTime startdate;
	private LocalDateTime  enddate;
	private HashMap <String,Integer> damageTypes;
	private PropertyChangeSupport changes = new PropertyChangeSupport(this);
	public static final  String FIELD_DPS="dps";
	public static final  String FIELD_NAME="name";
	public static final  String FIELD_DAMAGE="damage";
	// Calculated values
	private int dps;
	private int maxdamage;
	private int mindamage;
	private int damage;
	private int hitscount;
	
	/**
	 * Starts every statistic from the single hit, so min, max, total and DPS all equal its damage
	 * and the span from start to end is zero.
	 */
	public DPSAttacker(DPSDamage damage) {
		this.name = damage.getAttacker();
		startdate = damage.getDate();
		enddate = damage.getDate();
		damageTypes = new HashMap<>();
		damageTypes.put(damage.getDamagetype(),damage.getDamage());
		this.damage = damage.getDamage();
		mindamage =  damage.getDamage();
		maxdamage = damage.getDamage();
		dps = damage.getDamage();
		hitscount = 1;
	}
	
	public String getName() {
		return name;
	}

	public void addDamage(DPSDamage damage) {
		this.enddate = damage.getDate();
		if(maxdamage < damage.getDamage()) {
			maxdamage = damage.getDamage();
		}
		if(mindamage > damage.getDamage()) {
			mindamage = damage.getDamage();
		}
		
		Integer oldDamage = damageTypes.get(damage.getDamagetype());
		int newDamage=damage.getDamage();
		if(oldDamage != null) {
			newDamage += oldDamage;
		}
		damageTypes.put(damage.getDamagetype(),newDamage);
		hitscount++;
				
		// The old total is read before the compound assignment updates it, so listeners get old
		// and new totals; the total must change before the next line because calculateDPS reads
		// it.
		changes.firePropertyChange(FIELD_DAMAGE,this.damage,this.damage+=damage.getDamage());
		changes.firePropertyChange(FIELD_DPS,dps,dps=calculateDPS());
	}
	
	/**
	 * Divides total damage by the whole seconds between first and last hit and rounds, e.g. 302
	 * over 4 s gives 75.5, rounded to 76; when both hits fall in the same second the difference is
	 * 0 and the total itself is returned.
	 */
	private int calculateDPS() {
		long start = startdate.toEpochSecond(ZoneOffset.UTC);
		long end = enddate.toEpochSecond(ZoneOffset.UTC);
		long diff = end -start;
		int dps =0;
		
		if(diff > 0) {
			dps = Math.round((float) getDamage()/ diff);
		}else {
			dps=getDamage();
		}
		return dps;
	}
	
	public int getDps() {
		return this.dps;
	}
	
	public void addPropertyChangeListener(final PropertyChangeListener l) {
		this.changes.addPropertyChangeListener(l);
	}
	
	public void removePropertyChangeListener(final PropertyChangeListener l){
		this.changes.removePropertyChangeListener(l);
	}

	@Override
	public int compareTo(DPSAttacker o) {
		return getDamage()-o.getDamage();
	}
	
	public int getDamage() {
		return damage;
	}

	public long getDuration() {
		Duration duration = Duration.between(startdate, enddate);
		return duration.getSeconds();
	}

	public int getMindamage() {
		return mindamage;
	}
	public int getMaxdamage() {
		return maxdamage;
	}


	public HashMap<String,Integer> getDamageTypes() {
		return damageTypes;
	}

	public int getHitscount() {
		return hitscount;
	}
	
}
