/*
 * Adds ledge jumps and layered walk rules to the entity. When an ordinary step is refused, doStep
 * jumps if the tile ahead is attached to the current face. The jump covers two tiles in draw, with
 * a shadow sliding along the ground while the sprite rises and falls above it. While a jump runs,
 * canStartWalk blocks new steps and the speed drops to 3. canMoveTo allows or refuses each step
 * from the world's walk data.
 */
package de.ixteza.Poketherus.entity;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;

import de.ixteza.Poketherus.map.MapWalkData;
import de.ixteza.Poketherus.resources.TextureManager;
import de.ixteza.Poketherus.screens.GameScreen;
import de.ixteza.Poketherus.world.World;

public class Player extends Entity {
	private String name;
	/**
	 * Pixels the shadow has travelled in the jump, from 0 to 32. It is -1 while not jumping.
	 */
	private float jumpState = -1;
	private final Vector2 jumpFrom = new Vector2(0, 0);
	private Sprite jumpShadowSprite;
	
	public Player(int entityID, String name) {
		super(entityID, TextureManager.PLAYER_MOVE_ANIMATIONS);
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	@Override
	public void draw(Batch batch) {
		// The shadow lies on the ground beneath the sprite.
		if (this.jumpState != -1 && this.jumpShadowSprite != null) {
			this.jumpShadowSprite.draw(batch);
		}
		super.draw(batch);
		// The jump advances after drawing, so each frame shows the position from the previous
		// frame.
		this.handleJump(Gdx.graphics.getDeltaTime());
	}
	
	@Override
	public void dispose() {
		super.dispose();
		if (this.jumpState != -1) {
			this.jumpState = -1;
			this.stopTilesetAnimation(this.getTileX(), this.getTileY());
			this.setPosition(this.jumpFrom.x, this.jumpFrom.y);
		}
		this.stopTilesetAnimation(this.getTileX(), this.getTileY());
	}
	
	private void handleJump(float deltaTime) {
		if (!this.isInJump())
			return;
		
		// The factor 1.01 speeds the jump up slightly. At 60 fps the shadow moves 16*3*1.01/60 ≈
		// 0.81 pixels per frame, so the 32 pixels take about 40 frames.
		float changeX = this.getFaceDirection().getVectorX() * 16 * deltaTime * this.getSpeed() * 1.01f;
		float changeY = this.getFaceDirection().getVectorY() * 16 * deltaTime * this.getSpeed() * 1.01f;
		
		float newJumpState = this.jumpState;
		if (changeX == 0)
			newJumpState += Math.abs(changeY);
		else if (changeY == 0)
			newJumpState += Math.abs(changeX);
		
		this.jumpShadowSprite.setX(this.jumpShadowSprite.getX() + changeX);
		this.jumpShadowSprite.setY(this.jumpShadowSprite.getY() + changeY);
		if (newJumpState < 16) { //First jump animation
			this.setAnimation(2);
			this.setX(this.jumpShadowSprite.getX());
			// Rising half: the sprite climbs 1.5 pixels per pixel of progress and is 24 pixels
			// above the shadow at 16.
			this.setY(this.jumpShadowSprite.getY() + newJumpState * 1.5f);
		} else if (newJumpState < 32) { //Second jump animation
			this.setAnimation(1);
			this.setX(this.jumpShadowSprite.getX());
			// Falling half mirrors the rise, dropping from 24 pixels above the shadow back onto it
			// at 32.
			this.setY(this.jumpShadowSprite.getY() + 24 - (newJumpState - 16) * 1.5f);
		} else { //Finished jump
			// Lands exactly two tiles from the start, regardless of how far the last frame would
			// have carried the sprite.
			this.setX(this.jumpFrom.x + this.getFaceDirection().getVectorX() * 32);
			this.setY(this.jumpFrom.y + this.getFaceDirection().getVectorY() * 32);
			this.jumpState = -1;
			this.jumpFrom.setZero();
			this.setAnimation(0);
			this.jumpShadowSprite = null;
			
			// Landing plays the tile animation without its particles and shows dust instead.
			this.playTilesetAnimation(this.getTileX(), this.getTileY(), false);
			GameScreen.getGameScreen().getParticleRenderer().displayParticle(this.getX(), this.getY(), 0.14f, "dust");
			
			this.onFinishedWalk(WalkSource.JUMP);
			return;
		}
		this.jumpState = newJumpState;
	}
	
	@Override
	public boolean doStep(EntityFace face) {
		// An ordinary step takes priority; a jump is tried only after it is refused.
		if (super.doStep(face))
			return true;
		if (!this.canStartWalk())
			return false;
		this.setFaceDirection(face);
		
		int tileX = this.getTileX() + face.getVectorX();
		int tileY = this.getTileY() + face.getVectorY();
		World world = GameScreen.getGameScreen().getCurrentWorld();
		MapWalkData.WalkDataType walkData = world.getWalkdataAt(tileX, tileY);
		// A jump starts only if the tile ahead reports this same face as its attached face.
		if (walkData.getAttachedFace() == face) {
			this.doJump();
			return true;
		}
		return false;
	}
	
	public boolean doJump() {
		if (!this.canStartWalk())
			return false;
		
		//Create the shadow and start the jump
		this.jumpShadowSprite = new Sprite(TextureManager.JUMP_SHADOW, TextureManager.JUMP_SHADOW.getWidth(), TextureManager.JUMP_SHADOW.getHeight());
		this.jumpShadowSprite.setPosition(this.getX(), this.getY());
		
		this.stopTilesetAnimation(this.getTileX(), this.getTileY());
		this.jumpFrom.set(this.getX(), this.getY());
		this.jumpState = 0f;
		return true;
	}
	
	@Override
	public boolean canMoveTo(int newX, int newY) {
		World world = GameScreen.getGameScreen().getCurrentWorld();
		
		MapWalkData.WalkDataType oldWalkData = world.getWalkdataAt(this.getTileX(), this.getTileY());
		MapWalkData.WalkDataType newWalkData = world.getWalkdataAt(newX, newY);
		// ONLY_ tiles refuse an ordinary step, and doStep then uses their attached face to decide
		// on a jump.
		switch (newWalkData) {
			case NONE:
			case Layer0:
				return true;
			case BLOCKED:
				return false;
			case ONLY_NORTH:
			case ONLY_EAST:
			case ONLY_SOUTH:
			case ONLY_WEST:
				return false;
			case Layer1:
			case Layer2:
			case Layer3:
			case Layer4:
				// A raised layer can be entered from the same layer or from ground level (Layer0
				// or NONE). A step from Layer1 to Layer2, for example, is refused.
				return oldWalkData == newWalkData ||
						oldWalkData == MapWalkData.WalkDataType.Layer0 ||
						oldWalkData == MapWalkData.WalkDataType.NONE;
		}
		return false;
	}

	@Override
	public boolean canStartWalk() {
		return super.canStartWalk() && !this.isInJump();
	}

	public Sprite getShadowSprite() {
		return jumpShadowSprite;
	}

	public boolean isInJump() {
		return this.jumpState != -1;
	}
	
	@Override
	public void onFinishedWalk(WalkSource source) {
		super.onFinishedWalk(source);
	}

	@Override
	public float getSpeed() {
		if (this.isInJump())
			return 3.0f;
		return super.getSpeed();
	}
}
