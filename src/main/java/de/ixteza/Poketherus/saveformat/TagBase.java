package de.ixteza.Poketherus.saveformat;

/**
 * One typed value of the tree; its name is the key it has in its parent compound.
 */
public abstract class TagBase {
}
