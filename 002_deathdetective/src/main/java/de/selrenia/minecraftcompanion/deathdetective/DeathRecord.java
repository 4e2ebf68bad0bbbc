/*
 * Mutable holder for one death, whose non-null text defaults the store writes and reads back.
 */
package de.selrenia.minecraftcompanion.deathdetective;

import java.util.ArrayList;
import java.util.List;

public final class DeathRecord {
	public long epochMillis;
	public String timestamp = "";
	public String dimension = "unknown";
	public int x;
	public int y;
	public int z;
	public int experienceLevel;
	public String cause = "Unknown";
	/**
	 * loadRecent treats this default as unclassified and reclassifies from the damage source.
	 */
	public String causeType = "Unbekannt";
	public String damageSource = "";
	public String screenshot = "";
	public String serverAddress = "";
	public String serverArea = "";
	public final List<String> inventory = new ArrayList<>();
}
