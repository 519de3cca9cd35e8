/*
 * Reads a player's entity id, user name, location and face and passes them to
 * handlePacketPlayerSpawn.
 */
package de.ixteza.Poketherus.multiplayer.packets.in;

import de.ixteza.Poketherus.entity.EntityFace;
import de.ixteza.Poketherus.multiplayer.ClientHandle;
import de.ixteza.Poketherus.util.Location;

import java.io.DataInput;
import java.io.IOException;

public class PacketInPlayerSpawn extends InPacket {
	private int entityID;
	private String userName;
	private Location location;
	private EntityFace face;
	
	@Override
	public void read(DataInput in) throws IOException {
		this.entityID = in.readInt();
		// The name is a UTF string between the id and the location, so its two-byte length decides
		// where the location starts.
		this.userName = in.readUTF();
		this.location = readLocation(in);
		// Bytes 0 to 3 map to SOUTH, WEST, EAST and NORTH.
		this.face = EntityFace.values()[in.readByte()];
	}
	
	@Override
	public void handle(ClientHandle handle) {
		handle.handlePacketPlayerSpawn(this);
	}
	
	public int getEntityID() {
		return this.entityID;
	}
	
	public String getUserName() {
		return this.userName;
	}
	
	public Location getLocation() {
		return this.location;
	}
	
	public EntityFace getFace() {
		return this.face;
	}
}
