/*
 * Writes an encrypted key as a two-byte length followed by the raw bytes. The reader learns from
 * the prefix how many bytes follow.
 */
package de.ixteza.Poketherus.multiplayer.packets.out;

import java.io.DataOutput;
import java.io.IOException;

public class PacketOutEncryptionKey extends OutPacket {
	private final byte[] encryptedKey;
	
	public PacketOutEncryptionKey(byte[] encryptedKey) {
		super(2);
		this.encryptedKey = encryptedKey;
	}
	
	@Override
	public void write(DataOutput out) throws IOException {
		out.writeShort(this.encryptedKey.length);
		out.write(this.encryptedKey);
	}
}
