/*
 * Carries the server's disconnect text, one UTF string, to handlePacketDisconnect.
 */
package de.ixteza.Poketherus.multiplayer.packets.in;

import de.ixteza.Poketherus.multiplayer.ClientHandle;

import java.io.DataInput;
import java.io.IOException;

public class PacketInDisconnect extends InPacket {
	private String message;
	
	@Override
	public void read(DataInput in) throws IOException {
		// readUTF fails with an EOFException if the frame ends before the announced length.
		this.message = in.readUTF();
	}
	
	@Override
	public void handle(ClientHandle handle) {
		handle.handlePacketDisconnect(this);
	}
	
	public String getMessage() {
		return this.message;
	}
}
