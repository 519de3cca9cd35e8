/*
 * Holds one string value of the saved-data tree, fixed at construction.
 */
package de.ixteza.Poketherus.saveformat;

public class TagString extends TagBase {
	private final String data;
	
	public TagString(String data) {
		this.data = data;
	}
	
	public String getData() {
		return this.data;
	}
}
