package de.ixteza.Poketherus.resources;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import de.ixteza.Poketherus.entity.EntityFace;

/**
 * The game's shared pictures, loaded once by PokemonGame.create and released on exit.
 */
public class TextureManager {
	/**
	 * One animation per face, indexed by EntityFace ordinal: six 16x24 frames (0 standing, 1 and 2
	 * walking, 3 to 5 sprinting), one frame per time unit, so getKeyFrame(id) gives frame id.
	 */
	public static Animation[] PLAYER_MOVE_ANIMATIONS;
	public static Texture JUMP_SHADOW;
	public static Texture MAIN_MENU_BACKGROUND;
	public static Texture MAIN_MENU_BOX;
	public static Texture MAIN_MENU_TEXTFIELD;
	public static Texture MAIN_MENU_TEXTFIELD_CURSOR;
	public static Texture MAIN_MENU_BUTTON;
	public static Texture MAIN_MENU_CHECKBOX;
	public static Texture MAIN_MENU_CHECKBOX_CHECKED;
	public static BitmapFont MAIN_MENU_FONT;
	
	private static Texture playerTexture;
	
	public static void load() {
		// The sheet holds a row of six frames for each face, in EntityFace order.
		playerTexture = new Texture(Gdx.files.internal("textures/player.png"));
		TextureRegion[][] frames = TextureRegion.split(playerTexture, 16, 24);
		PLAYER_MOVE_ANIMATIONS = new Animation[EntityFace.values().length];
		for (EntityFace face : EntityFace.values()) {
			PLAYER_MOVE_ANIMATIONS[face.ordinal()] = new Animation(1f, frames[face.ordinal()]);
		}
		
		JUMP_SHADOW = new Texture(Gdx.files.internal("textures/jump-shadow.png"));
		MAIN_MENU_BACKGROUND = new Texture(Gdx.files.internal("gui/mainmenu/background.png"));
		MAIN_MENU_BOX = new Texture(Gdx.files.internal("gui/mainmenu/box.png"));
		MAIN_MENU_TEXTFIELD = new Texture(Gdx.files.internal("gui/mainmenu/textfield.png"));
		MAIN_MENU_TEXTFIELD_CURSOR = new Texture(Gdx.files.internal("gui/mainmenu/cursor.png"));
		MAIN_MENU_BUTTON = new Texture(Gdx.files.internal("gui/mainmenu/button.png"));
		MAIN_MENU_CHECKBOX = new Texture(Gdx.files.internal("gui/mainmenu/checkbox.png"));
		MAIN_MENU_CHECKBOX_CHECKED = new Texture(Gdx.files.internal("gui/mainmenu/checkbox-checked.png"));
		MAIN_MENU_FONT = new BitmapFont(Gdx.files.internal("gui/mainmenu/font/font.fnt"), false);
		Gdx.app.log("TextureManager", "Loaded textures!");
	}
	
	public static void unload() {
		playerTexture.dispose();
		JUMP_SHADOW.dispose();
		MAIN_MENU_BACKGROUND.dispose();
		MAIN_MENU_BOX.dispose();
		MAIN_MENU_TEXTFIELD.dispose();
		MAIN_MENU_TEXTFIELD_CURSOR.dispose();
		MAIN_MENU_BUTTON.dispose();
		MAIN_MENU_CHECKBOX.dispose();
		MAIN_MENU_CHECKBOX_CHECKED.dispose();
		MAIN_MENU_FONT.dispose();
	}
}
