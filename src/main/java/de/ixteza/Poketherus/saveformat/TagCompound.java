/*
 * A node of the saved-data tree that maps names to child tags. TagManager fills it through setTag
 * while reading; the getters cast each child back to its type.
 */
package de.ixteza.Poketherus.saveformat;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Named tags in file order. A getter throws if the tag is missing or of another type.
 */
public class TagCompound extends TagBase {
	/**
	 * Insertion order is kept, so getKeys follows the file. Setting an existing name replaces the
	 * tag but keeps its first position.
	 */
	private final Map<String, TagBase> tags = new LinkedHashMap<>();
	
	public boolean containsTag(String name) {
		return this.tags.containsKey(name);
	}
	
	public Set<String> getKeys() {
		// The returned set is a live view of the map, not a snapshot.
		return this.tags.keySet();
	}
	
	public void setTag(String name, TagBase tag) {
		this.tags.put(name, tag);
	}
	
	public void setInt(String name, int value) {
		this.setTag(name, new TagInt(value));
	}
	
	public String getString(String name) {
		return ((TagString)this.tags.get(name)).getData();
	}
	
	public int getInt(String name) {
		return ((TagInt)this.tags.get(name)).getData();
	}
	
	public TagCompound getCompound(String name) {
		// Casting null succeeds, so a missing name returns null here instead of throwing; a tag of
		// another type still throws ClassCastException.
		return (TagCompound)this.tags.get(name);
	}
	
	public List<TagBase> getList(String name) {
		return ((TagList)this.tags.get(name)).getData();
	}
}
