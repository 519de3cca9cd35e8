/*
 * Writes the player's new EntityState as one ordinal byte; reordering the enum changes what every
 * receiver reads.
 */
package de.ixteza.Poketherus.multiplayer.packets.out;

import de.ixteza.Poketherus.entity.EntityState;

import java.io.DataOutput;
import java.io.IOException;

public class PacketOutChangeState extends OutPacket {
	private final EntityState state;
	
	public PacketOutChangeState(EntityState state) {
		super(4);
		this.state = state;
	}
	
	@Override
	public void write(DataOutput out) throws IOException {
		out.writeByte(this.state.ordinal());
	}
}
