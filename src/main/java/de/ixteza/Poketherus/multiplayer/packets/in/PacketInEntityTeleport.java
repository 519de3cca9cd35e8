/*
 * Reads which entity moves, where it goes and which way it faces afterwards, for
 * handlePacketEntityTeleport.
 */
package de.ixteza.Poketherus.multiplayer.packets.in;

import de.ixteza.Poketherus.entity.EntityFace;
import de.ixteza.Poketherus.multiplayer.ClientHandle;
import de.ixteza.Poketherus.util.Location;

import java.io.DataInput;
import java.io.IOException;

public class PacketInEntityTeleport extends InPacket {
	private int entityID;
	private Location destinition;
	private EntityFace face;
	
	@Override
	public void read(DataInput in) throws IOException {
		this.entityID = in.readInt();
		// Reads the world name, then x and y, through readLocation.
		this.destinition = readLocation(in);
		// The byte indexes EntityFace in declared order: 0 SOUTH, 1 WEST, 2 EAST, 3 NORTH; any
		// other value throws.
		this.face = EntityFace.values()[in.readByte()];
	}
	
	@Override
	public void handle(ClientHandle handle) {
		handle.handlePacketEntityTeleport(this);
	}
	
	public int getEntityID() {
		return this.entityID;
	}
	
	public Location getDestinition() {
		return this.destinition;
	}
	
	public EntityFace getFace() {
		return this.face;
	}
}
