/*
 * Holds one short value of the saved-data tree, fixed at construction.
 */
package de.ixteza.Poketherus.saveformat;

public class TagShort extends TagBase {
	private final short data;
	
	public TagShort(short data) {
		this.data = data;
	}
	
	public short getData() {
		return this.data;
	}
}
