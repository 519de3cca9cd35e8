/*
 * Moves a sprite tile by tile on a 16-pixel grid. doStep checks the target tile, records the start
 * and sets walkState to 0. Every draw then advances the position by frame time until 16 pixels are
 * covered, and finishWalk snaps the sprite onto the target. A walkState of -1 means idle, and most
 * methods test it. Along the way the entity triggers walk-animated tiles and particles on the
 * current world's terrain. Subclasses hook in through canMoveTo, onStartWalk and onFinishedWalk.
 */
package de.ixteza.Poketherus.entity;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Disposable;

import de.ixteza.Poketherus.PokemonGame;
import de.ixteza.Poketherus.map.MapTerrain;
import de.ixteza.Poketherus.map.TileAnimation;
import de.ixteza.Poketherus.map.renderer.WalkAnimatedTilesetTile;
import de.ixteza.Poketherus.map.renderer.particle.ParticleRenderer;
import de.ixteza.Poketherus.multiplayer.packets.out.PacketOutChangeFace;
import de.ixteza.Poketherus.screens.GameScreen;
import de.ixteza.Poketherus.util.Location;

public class Entity extends Sprite implements Disposable {
	private int entityID;
	private EntityFace face = EntityFace.SOUTH;
	private EntityState state = EntityState.NORMAL;
	/**
	 * Pixels covered in the current step, from 0 to under 16. It is -1 while no step runs.
	 */
	private float walkState = -1;
	private final Vector2 goFrom = new Vector2();
	/**
	 * One animation per facing, indexed by EntityFace ordinal. The integer animation id is passed
	 * to getKeyFrame as its time value.
	 */
	private final Animation[] moveAnimations;
	private int currentMoveAnimation = 0;
	/**
	 * Alternates between 1 and 2 after each step (abs(1-3)=2, abs(2-3)=1), so consecutive steps
	 * show different frames.
	 */
	private int nextMoveAnimation = 1;
	/**
	 * Ensures the target tile's animation is triggered only once per step.
	 */
	private boolean checkedTileAnimations = false;
	
	public Entity(int entityID, Animation[] moveAnimations) {
		super(moveAnimations[0].getKeyFrame(0), 0, 0, 16, 24);
		this.entityID = entityID;
		this.moveAnimations = moveAnimations;
	}
	
	public int getEntityID() {
		return entityID;
	}
	
	public void setEntityID(int entityID) {
		this.entityID = entityID;
	}
	
	public EntityState getState() {
		return state;
	}
	
	public void setState(EntityState state) {
		if (this.state == state)
			return;
		this.state = state;
		this.setAnimation(state.getAnimationOrdinal());
	}
	
	@Override
	public void draw(Batch batch) {
		this.handleWalk(Gdx.graphics.getDeltaTime());
		super.draw(batch);
	}
	
	private void handleWalk(float deltaTime) {
		if (this.walkState == -1 || this.canStartWalk())
			return;
		
		// Speed is in tiles per second. At speed 3.5 and 60 fps the sprite moves 16*3.5/60 ≈ 0.93
		// pixels per frame, so a step lasts about 0.29 s.
		float changeX = this.face.getVectorX() * 16 * deltaTime * this.getSpeed();
		float changeY = this.face.getVectorY() * 16 * deltaTime * this.getSpeed();
		
		float newWalkState = this.walkState;
		if (changeX == 0)
			newWalkState += Math.abs(changeY);
		else if (changeY == 0)
			newWalkState += Math.abs(changeX);
		
		// The final partial move is skipped because finishWalk places the sprite exactly on the
		// target tile.
		if (newWalkState >= 16) {
			this.finishWalk();
			return;
		}
		
		// At the halfway point the target tile's walk animation and particles start.
		if (!this.checkedTileAnimations && newWalkState > 8) {
			this.playTilesetAnimation((int)(this.goFrom.x / 16 + this.face.getVectorX()), (int)(this.goFrom.y / 16 + this.face.getVectorY()), true);
			this.checkedTileAnimations = true;
		}
		
		this.walkState = newWalkState;
		this.setX(this.getX() + changeX);
		this.setY(this.getY() + changeY);
		// This equals walkState >= 8: from the halfway point the alternating step frame, offset by
		// the state's base frame, is shown.
		if (this.walkState / 2 >= 4)
			this.setAnimation(this.nextMoveAnimation + this.state.getAnimationOrdinal());
	}
	
	public void finishWalk() {
		if (this.walkState == -1)
			return;
		
		this.setX(this.goFrom.x + this.face.getVectorX() * 16);
		this.setY(this.goFrom.y + this.face.getVectorY() * 16);
		this.walkState = -1;
		this.setAnimation(this.state.getAnimationOrdinal());
		this.nextMoveAnimation = Math.abs(this.nextMoveAnimation - 3);
		this.checkedTileAnimations = false;
		// The hook runs after the state is reset, so it can start the next step at once.
		this.onFinishedWalk(WalkSource.WALK);
	}
	
	public boolean doStep(EntityFace face) {
		if (!this.canStartWalk())
			return false;
		
		// Saved before the face changes, so a blocked step that only turns the entity can still be
		// reported.
		boolean hasChangedFace = this.face != face;
		this.setFaceDirection(face);
		
		int tileX = this.getTileX() + this.face.getVectorX();
		int tileY = this.getTileY() + this.face.getVectorY();
		if (this.canMoveTo(tileX, tileY)) {
			this.setAnimation(this.state.getAnimationOrdinal());
			// Stops any standing animation on the tile being left.
			this.stopTilesetAnimation(this.getTileX(), this.getTileY());
			this.goFrom.set(this.getX(), this.getY());
			this.walkState = 0;
			this.onStartWalk();
			return true;
		} else if (hasChangedFace) {
			if (this instanceof CameraPlayer && PokemonGame.getGameInstance().getMultiplayerHandler() != null) {
				PokemonGame.getGameInstance().getMultiplayerHandler().sendPacket(new PacketOutChangeFace(face));
			}
			return false;
		}
		return false;
	}
	
	public void cancelWalk() {
		this.cancelWalk(true);
	}
	
	public void cancelWalk(boolean fixPosition) {
		if (this.walkState == -1)
			return;
		if (fixPosition)
			this.setPosition(this.goFrom.x, this.goFrom.y);
		this.walkState = -1;
		this.setAnimation(0);
		this.checkedTileAnimations = false;
	}
	
	public boolean canStartWalk() {
		return (this.walkState == -1);
	}

	public int getAnimationID() {
		return currentMoveAnimation;
	}

	public void setAnimation(int id) {
		if (this.currentMoveAnimation == id)
			return;
		this.currentMoveAnimation = id;
		// setFaceDirection always resets the region, because the face can change while the id
		// stays the same.
		this.setRegion(this.moveAnimations[this.face.ordinal()].getKeyFrame(id));
	}

	public EntityFace getFaceDirection() {
		return face;
	}

	public void setFaceDirection(EntityFace face) {
		this.face = face;
		this.setRegion(this.moveAnimations[this.face.ordinal()].getKeyFrame(this.currentMoveAnimation));
	}
	
	public void playTilesetAnimation(int tileX, int tileY, boolean renderParticles) {
		MapTerrain map = GameScreen.getGameScreen().getCurrentWorld().getTerrain();
		// Layers are scanned from the top down, and every layer with an animation triggers.
		for (int layer = map.getLayersNum() - 1; layer >= 0; layer--) {
			short tileId = map.getTileAt(tileX, tileY, layer);
			// Id 0 marks an empty tile. Stored ids are one higher than the tileset index, which is
			// why the id is decremented.
			if (tileId == 0)
				continue;
			tileId--;
			
			TileAnimation tileAnimation = map.getTileset().getTileAnimation(tileId);
			if (tileAnimation == null)
				continue;
			
			// The cast assumes that tiles with a non-NORMAL animation type are rendered by a
			// WalkAnimatedTilesetTile.
			if (tileAnimation.getAnimationType() != null && tileAnimation.getAnimationType() != TileAnimation.TileAnimationType.NORMAL) {
				((WalkAnimatedTilesetTile) map.getTileset().getRenderTile(tileId)).play(tileX, tileY);
			}
			if (renderParticles && !tileAnimation.getParticleName().isEmpty()) {
				ParticleRenderer particleRenderer = GameScreen.getGameScreen().getParticleRenderer();
				particleRenderer.displayParticle(tileX * 16, tileY * 16, tileAnimation.getParticleDuration(), tileAnimation.getParticleName());
			}
		}
	}
	
	public void stopTilesetAnimation(int tileX, int tileY) {
		MapTerrain map = GameScreen.getGameScreen().getCurrentWorld().getTerrain();
		for (int layer = map.getLayersNum() - 1; layer >= 0; layer--) {
			short tileId = map.getTileAt(tileX, tileY, layer);
			if (tileId == 0)
				continue;
			tileId--;
			
			TileAnimation tileAnimation = map.getTileset().getTileAnimation(tileId);
			if (tileAnimation == null)
				continue;
			
			// Only STAND animations are stopped here; other types keep playing.
			if (tileAnimation.getAnimationType() == TileAnimation.TileAnimationType.STAND)
				((WalkAnimatedTilesetTile) map.getTileset().getRenderTile(tileId)).stopAnimation(tileX, tileY);
		}
	}
	
	public int getTileX() {
		return (int)(this.getX() / 16);
	}
	
	public int getTileY() {
		return (int)(this.getY() / 16);
	}
	
	public int getChunkX() {
		// For example, pixel x 1360 is tile 85, which lies in chunk 2.
		return this.getTileX() / 40;
	}
	
	public int getChunkY() {
		return this.getTileY() / 40;
	}
	
	/**
	 * Lets a base entity enter any tile; Player restricts this with walk data.
	 */
	public boolean canMoveTo(int newX, int newY) {
		return true;
	}
	
	public void onFinishedWalk(WalkSource source) {}
	
	public void onStartWalk() {}
	
	public float getWalkState() {
		return walkState;
	}

	public Animation[] getMoveAnimations() {
		return moveAnimations;
	}

	@Override
	public void dispose() {
		// If mid-step, stops the destination tile's animation, returns to the start tile, then
		// stops that tile's animation too.
		if (this.walkState != -1) {
			this.walkState = -1;
			this.stopTilesetAnimation((int)(this.goFrom.x / 16 + this.face.getVectorX()), (int)(this.goFrom.y / 16 + this.face.getVectorY()));
			this.setPosition(this.goFrom.x, this.goFrom.y);
		}
		
		this.stopTilesetAnimation(this.getTileX(), this.getTileY());
	}
	
	public static enum WalkSource {
		WALK,
		JUMP;
	}

	public float getSpeed() {
		switch (this.state) {
			case SPRINT:
				return 5f;
			case NORMAL:
				return 3.5f;
			default:
				return 3.5f;
		}
	}
	
	public Location getLocation() {
		// The location has an empty world name and carries only the tile coordinates.
		return new Location("", this.getTileX(), this.getTileY());
	}
}
