/*
 * Copies the entity's tile position and facing when constructed, so later movement doesn't change
 * the packet. Writes two four-byte ints and one ordinal byte, nine bytes in all.
 */
package de.ixteza.Poketherus.multiplayer.packets.out;

import de.ixteza.Poketherus.entity.Entity;
import de.ixteza.Poketherus.entity.EntityFace;

import java.io.DataOutput;
import java.io.IOException;

public class PacketOutPlayerMove extends OutPacket {
	private final int tileX, tileY;
	private final EntityFace face;
	
	public PacketOutPlayerMove(Entity player) {
		super(5);
		this.tileX = player.getTileX();
		this.tileY = player.getTileY();
		this.face = player.getFaceDirection();
	}
	
	@Override
	public void write(DataOutput out) throws IOException {
		out.writeInt(this.tileX);
		out.writeInt(this.tileY);
		out.writeByte(this.face.ordinal());
	}
}
