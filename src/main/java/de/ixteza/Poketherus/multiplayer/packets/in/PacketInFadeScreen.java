/*
 * Reads a fade direction and a duration for the whole screen and passes them to
 * handlePacketFadeScreen.
 */
package de.ixteza.Poketherus.multiplayer.packets.in;

import de.ixteza.Poketherus.multiplayer.ClientHandle;

import java.io.DataInput;
import java.io.IOException;

public class PacketInFadeScreen extends InPacket {
	private FadeType fadeType;
	private float duration;
	
	@Override
	public void read(DataInput in) throws IOException {
		// 0 is FADE_OUT and 1 is FADE_IN; the four-byte float duration follows the type byte.
		this.fadeType = FadeType.values()[in.readByte()];
		this.duration = in.readFloat();
	}
	
	@Override
	public void handle(ClientHandle handle) {
		handle.handlePacketFadeScreen(this);
	}
	
	public FadeType getFadeType() {
		return this.fadeType;
	}
	
	public float getDuration() {
		return this.duration;
	}
	
	public static enum FadeType {
		FADE_OUT,
		FADE_IN;
	}
}
