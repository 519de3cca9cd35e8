package de.ixteza.Poketherus.entity;

/**
 * The four faces; SOUTH comes first, as an entity starts facing south and its first frame is
 * taken from move animation 0. NORTH is +y, as libGDX's y grows upwards.
 */
public enum EntityFace {
	SOUTH(0, -1),
	WEST(-1, 0),
	EAST(1, 0),
	NORTH(0, 1);
	
	private final int vectorX, vectorY;
	
	private EntityFace(int vectorX, int vectorY) {
		this.vectorX = vectorX;
		this.vectorY = vectorY;
	}
	
	public int getVectorX() {
		return this.vectorX;
	}
	
	public int getVectorY() {
		return this.vectorY;
	}
}
