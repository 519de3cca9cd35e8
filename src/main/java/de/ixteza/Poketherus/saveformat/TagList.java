/*
 * Holds a list of tags. The given list is stored and returned as it is, so changes show through.
 */
package de.ixteza.Poketherus.saveformat;

import java.util.List;

public class TagList extends TagBase {
	private final List<TagBase> data;
	
	public TagList(List<TagBase> data) {
		this.data = data;
	}
	
	public List<TagBase> getData() {
		return this.data;
	}
}
