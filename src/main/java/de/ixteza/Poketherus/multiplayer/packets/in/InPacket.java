package de.ixteza.Poketherus.multiplayer.packets.in;

import de.ixteza.Poketherus.multiplayer.ClientHandle;
import de.ixteza.Poketherus.util.Location;

import java.io.DataInput;
import java.io.IOException;

/**
 * A packet from the server: read takes its fields after the id byte, handle passes it to the
 * ClientHandle on the render thread.
 */
public abstract class InPacket {
	public abstract void read(DataInput in) throws IOException;
	
	public abstract void handle(ClientHandle handle);
	
	/**
	 * World name, then tile x and y.
	 */
	protected static Location readLocation(DataInput in) throws IOException {
		return new Location(in.readUTF(), in.readInt(), in.readInt());
	}
}
