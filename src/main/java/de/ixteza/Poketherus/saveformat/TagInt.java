/*
 * Holds one int value of the saved-data tree, fixed at construction.
 */
package de.ixteza.Poketherus.saveformat;

public class TagInt extends TagBase {
	private final int data;
	
	public TagInt(int data) {
		this.data = data;
	}
	
	public int getData() {
		return this.data;
	}
}
