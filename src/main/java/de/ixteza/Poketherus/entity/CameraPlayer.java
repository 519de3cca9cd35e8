/*
 * Extends the player for the locally controlled character. It centers the camera on the player and
 * reloads chunks when a finished step crosses a chunk border. It chains the next step from held
 * input and, while a multiplayer handle exists, sends state and move packets.
 */
package de.ixteza.Poketherus.entity;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector2;

import de.ixteza.Poketherus.PokemonGame;
import de.ixteza.Poketherus.input.GameInput;
import de.ixteza.Poketherus.multiplayer.ClientHandle;
import de.ixteza.Poketherus.multiplayer.packets.out.PacketOutChangeState;
import de.ixteza.Poketherus.multiplayer.packets.out.PacketOutPlayerMove;
import de.ixteza.Poketherus.screens.GameScreen;

public class CameraPlayer extends Player {
	private final Vector2 lastChunk = new Vector2();
	
	public CameraPlayer(int entityID, String name) {
		super(entityID, name);
	}

	public void setCameraPosition(Camera camera) {
		if (this.isInJump()) {
			// During a jump the camera follows the shadow on the ground, so it does not bob with
			// the jump arc.
			camera.position.set(this.getShadowSprite().getX() + this.getShadowSprite().getWidth() / 2, this.getShadowSprite().getY() + this.getHeight() / 2, 0);
		} else {
			camera.position.set(this.getX() + this.getWidth() / 2, this.getY() + this.getHeight() / 2, 0);
		}
	}
	
	@Override
	public void onFinishedWalk(WalkSource source) {
		super.onFinishedWalk(source);
		
		// Chunks are 40 tiles wide, so this fires only when a border is crossed. lastChunk must
		// then be updated, or every later step would reload chunks.
		if (this.getChunkX() != this.lastChunk.x || this.getChunkY() != this.lastChunk.y) {
			GameScreen.getGameScreen().updateChunks(true);
			this.updateLastChunk();
		}
		
		GameInput.WalkFace nextWalk = GameScreen.getGameScreen().getPlayerInput().getCurrentWalkInput();
		if (nextWalk != null && !GameScreen.getGameScreen().getPlayerInput().isBlocked())
			this.doStep(nextWalk.getEntityFace());
		else {
			// When movement stops after sprinting, the server is told the state is normal again.
			// The local state is left unchanged.
			if (this.getState() == EntityState.SPRINT && PokemonGame.getGameInstance().getMultiplayerHandler() != null) {
				PokemonGame.getGameInstance().getMultiplayerHandler().sendPacket(new PacketOutChangeState(EntityState.NORMAL));
			}
			this.setAnimation(0);
		}
	}
	
	public void updateLastChunk() {
		this.lastChunk.x = this.getChunkX();
		this.lastChunk.y = this.getChunkY();
	}
	
	@Override
	public void onStartWalk() {
		super.onStartWalk();
		ClientHandle handler = PokemonGame.getGameInstance().getMultiplayerHandler();
		if (handler != null) {
			if (this.getState() == EntityState.SPRINT)
				handler.sendPacket(new PacketOutChangeState(EntityState.SPRINT));
			// The state packet is sent before the move packet, so the move is received after the
			// sprint state.
			handler.sendPacket(new PacketOutPlayerMove(this));
		}
	}
}
