package de.ixteza.Poketherus.util;

public class MathHelper {
	/**
	 * The distance between two values, e.g. Diff(2, 5) and Diff(5, 2) both give 3.
	 */
	public static int Diff(int a, int b) {
		return Math.abs(a - b);
	}
}
