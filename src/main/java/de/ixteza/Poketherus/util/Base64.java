package de.ixteza.Poketherus.util;

public class Base64 {
	/**
	 * Decodes Base64 text; line breaks are skipped. The flags are kept for the callers, 0 being
	 * the default.
	 */
	public static byte[] decode(String str, int flags) {
		return java.util.Base64.getMimeDecoder().decode(str);
	}
}
