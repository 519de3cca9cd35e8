/*
 * Static helpers for the multiplayer code: one turns a key file into an RSA PublicKey, the other
 * hashes text to an MD5 hex string.
 */
package de.ixteza.Poketherus.multiplayer.util;

import com.badlogic.gdx.files.FileHandle;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

public class CryptManager {
	/**
	 * The file holds the key X.509-encoded (DER).
	 */
	public static PublicKey readPublicKeyFromFile(FileHandle file) throws GeneralSecurityException {
		// A file whose bytes aren't a valid X.509 RSA key raises InvalidKeySpecException, a
		// GeneralSecurityException.
		return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(file.readBytes()));
	}
	
	/**
	 * MD5 of the UTF-8 bytes as 32 lower-case hex digits.
	 */
	public static String createMD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			// The sign argument 1 keeps the number positive, and %032x pads with zeros. A digest
			// beginning 0x0a still gives 32 digits starting "0a".
			return String.format("%032x", new BigInteger(1, digest));
		} catch (GeneralSecurityException ex) {
			// Every Java platform must provide MD5, so the checked exception is only rethrown
			// unchecked.
			throw new IllegalStateException(ex);
		}
	}
}
