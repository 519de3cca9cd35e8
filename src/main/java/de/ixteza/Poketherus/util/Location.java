/*
 * Mutable world name plus integer x and y, with vector-style arithmetic, value equality and a
 * "world;x;y" text form that fromString parses back.
 */
package de.ixteza.Poketherus.util;

public class Location {
	private String world;
	private int posX, posY;
	
	public Location(String world, int x, int y) {
		this.world = world;
		this.posX = x;
		this.posY = y;
	}
	
	public String getWorld() {
		return world;
	}
	
	public int getPosX() {
		return posX;
	}
	
	public int getPosY() {
		return posY;
	}

	public void setWorld(String world) {
		this.world = world;
	}

	public void setPosX(int x) {
		this.posX = x;
	}

	public void setPosY(int y) {
		this.posY = y;
	}
	
	public void set(int x, int y) {
		this.posX = x;
		this.posY = y;
	}
	
	public void set(String world, int x, int y) {
		this.world = world;
		this.posX = x;
		this.posY = y;
	}
	
	public void add(int x, int y) {
		this.posX += x;
		this.posY += y;
	}
	
	public void subtract(int x, int y) {
		this.posX -= x;
		this.posY -= y;
	}
	
	public void multiply(int factor) {
		this.posX *= factor;
		this.posY *= factor;
	}

	/**
	 * Straight-line distance ignoring the world, truncated to int: (0,0) to (3,4) gives 5, (0,0)
	 * to (1,1) gives 1.
	 */
	public int distance(Location loc2) {
		int dx = this.posX - loc2.posX;
		int dy = this.posY - loc2.posY;
		return (int) Math.sqrt(dx * dx + dy * dy);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Location))
			return false;

		Location loc2 = (Location) obj;
		return this.world.equals(loc2.world) && this.posX == loc2.posX && this.posY == loc2.posY;
	}
	
	@Override
	public int hashCode() {
		// Uses the same three fields as equals, so equal locations hash equally.
		return (this.world.hashCode() * 31 + this.posX) * 31 + this.posY;
	}
	
	/**
	 * Compares only x and y; locations in different worlds can match.
	 */
	public boolean equalsCoords(Location loc2) {
		return this.posX == loc2.getPosX() && this.posY == loc2.getPosY();
	}
	
	@Override
	public Location clone() {
		return new Location(this.world, this.posX, this.posY);
	}
	
	@Override
	public String toString() {
		return String.format("%s;%d;%d", this.world, this.posX, this.posY);
	}
	
	/**
	 * Reverses toString, so "Hauptwelt;3;4" gives world "Hauptwelt" at 3, 4. A world name
	 * containing ';' or any part count other than three returns null, and so does a coordinate
	 * that fails to parse.
	 */
	public static Location fromString(String s) {
		String[] split = s.split(";");
		if (split.length != 3)
			return null;
		
		Location loc = new Location(split[0], 0, 0);
		
		try {
			loc.set(Integer.parseInt(split[1]), Integer.parseInt(split[2]));
			return loc;
		} catch (Exception ex) {
			return null;
		}
	}
	
}
