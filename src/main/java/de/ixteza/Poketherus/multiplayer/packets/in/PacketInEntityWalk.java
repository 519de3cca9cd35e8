/*
 * Reads an entity id, a location and a face for handlePacketEntityWalk, in the same field order as
 * the teleport packet.
 */
package de.ixteza.Poketherus.multiplayer.packets.in;

import de.ixteza.Poketherus.entity.EntityFace;
import de.ixteza.Poketherus.multiplayer.ClientHandle;
import de.ixteza.Poketherus.util.Location;

import java.io.DataInput;
import java.io.IOException;

public class PacketInEntityWalk extends InPacket {
	private int entityID;
	private Location currentLocation;
	private EntityFace face;
	
	@Override
	public void read(DataInput in) throws IOException {
		this.entityID = in.readInt();
		this.currentLocation = readLocation(in);
		// Face byte 2 gives EAST, whose vector is (1, 0); bytes outside 0 to 3 throw.
		this.face = EntityFace.values()[in.readByte()];
	}
	
	@Override
	public void handle(ClientHandle handle) {
		handle.handlePacketEntityWalk(this);
	}
	
	public int getEntityID() {
		return this.entityID;
	}
	
	public Location getCurrentLocation() {
		return this.currentLocation;
	}
	
	public EntityFace getFace() {
		return this.face;
	}
}
