/*
 * Collects the damage taken by one target, grouped into one DPSAttacker per attacker name. Each
 * hit passed to addDamage updates the kill flag and last-hit time, then either extends the
 * matching attacker or adds a new one. When an event broker was given, it also sends an update or
 * new-attacker event carrying the attacker name. getTopDamage turns the result into a single
 * summary line, and targets order by time of last hit.
 */
package de.ralvovan.ilc.model.containers;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.e4.core.services.events.IEventBroker;

public class DPSTarget implements Comparable<DPSTarget> {
	
	private String name;
	private ArrayList<DPSAttacker> attackers;
	private boolean killed;
	private IEventBroker broker;
	private LocalDateTime lastHit;
    private LocalDateTime  firstHit;
	public static final String NEW_UPDATE_ATTACKER = "DPSTarget.new.update.Attacker";
	
	
	/**
	 * The hit that creates the target also creates its first attacker, and first and last hit
	 * start at the same time.
	 */
	public DPSTarget(String attacked,DPSDamage damage,IEventBroker broker) {
		attackers = new ArrayList<>();
		this.name=attacked;
		this.killed = damage.isKilled();
		this.broker = broker;
		attackers.add(new DPSAttacker(damage));
		this.lastHit=damage.getDate();
		this.firstHit=damage.getDate();
	}
	
	public boolean isKilled() {
		return killed;
	}

	public void addDamage(DPSDamage damage) {
		// The kill flag follows the latest hit, so a later hit without a kill clears it.
		killed = damage.isKilled();
		lastHit=damage.getDate();
		boolean found=false;
		for(DPSAttacker attacker:attackers) {
			if(attacker.getName().equals(damage.getAttacker())) {
				found=true;
				attacker.addDamage(damage);
				if(broker != null) {
					broker.send("TOPIC_DPSPARSER/UPDATEATTACKER", createEventData("TOPIC_DPSPARSER/UPDATEATTACKER",damage.getAttacker()));
				}
				break;	
			}
		}
		if(!found) {
			attackers.add(new DPSAttacker(damage));
			if(broker != null) {
				broker.send("TOPIC_DPSPARSER/NEWATTACKER", createEventData("TOPIC_DPSPARSER/NEWATTACKER",damage.getAttacker()));
			}
		}
	}
	
	public String getName() {
		return name;
	}

	public String getTopDamage() {
		// Sorts the shared attackers list in place, highest total damage first, by reversing
		// DPSAttacker's ordering.
		Collections.sort(attackers,Collections.reverseOrder());
		
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern("HH:mm:ss");

		int i=0;
		StringBuffer sb = new StringBuffer(400);
		sb.append("[[");
		sb.append(this.name);
		sb.append("]] Time: ");
		sb.append(formatter.format(getDuration()));
		sb.append("    Top Damage (Dps): ");
		for(DPSAttacker attacker: attackers) {
			
			String attackerdps="";
			if(i>0) {
				attackerdps += "    ";
			}
			attackerdps += attacker.getName();
			attackerdps += ": ";
			attackerdps += attacker.getDamage();
			attackerdps += " (";
			attackerdps += attacker.getDps();
			attackerdps += ")";
			// Keeps the line under 395 characters; the first attacker that does not fit ends the
			// loop, so lower attackers are left out, e.g. "[[Boss]] Time: 00:01:05    Top Damage
			// (Dps): Tank: 1200 (18)".
			if(attackerdps.length() + sb.length() >= 395) {
				break;
			}
			
			sb.append(attackerdps);
			i++;
		}
		return sb.toString();
	}
	
	public ArrayList<DPSAttacker> getAttackers() {
		return attackers;
	}
	
	
	private Map<String, String> createEventData(String topic,String name){
		Map<String, String> map = new HashMap<String, String>();
		map.put(NEW_UPDATE_ATTACKER, name);
        return map;
	}

	@Override
	public int compareTo(DPSTarget o) {
		long mytime = lastHit.toEpochSecond(ZoneOffset.UTC);
		long othertime = o.getLastHit().toEpochSecond(ZoneOffset.UTC);
		if(mytime>othertime) {
			return 1;
		}
		else if(mytime == othertime) {
			return 0;
		}
		else {
			return -1;
		}
	}

	public LocalDateTime getLastHit() {
		return lastHit;
	}
	
	/**
	 * Expresses the seconds between first and last hit as a time after the epoch start, so
	 * formatting it as HH:mm:ss shows elapsed time, e.g. 65 seconds becomes 00:01:05.
	 */
	public LocalDateTime getDuration() {
		long duration = lastHit.toEpochSecond(ZoneOffset.UTC)-firstHit.toEpochSecond(ZoneOffset.UTC);
		return LocalDateTime.ofEpochSecond(duration,0,ZoneOffset.UTC);
	}

	public void setKilled(boolean killed) {
		this.killed = killed;
	}

}
