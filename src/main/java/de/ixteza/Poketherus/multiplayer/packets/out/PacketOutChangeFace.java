/*
 * Writes the player's new facing as one byte, the EntityFace ordinal, so both ends need the same
 * enum order.
 */
package de.ixteza.Poketherus.multiplayer.packets.out;

import de.ixteza.Poketherus.entity.EntityFace;

import java.io.DataOutput;
import java.io.IOException;

public class PacketOutChangeFace extends OutPacket {
	private final EntityFace face;
	
	public PacketOutChangeFace(EntityFace face) {
		super(6);
		this.face = face;
	}
	
	@Override
	public void write(DataOutput out) throws IOException {
		out.writeByte(this.face.ordinal());
	}
}
