/*
 * Menu button as a sprite that draws a label centred on its texture; each instance takes the next
 * number of a static counter as its id.
 */
package de.ixteza.Poketherus.screens.util;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFont.TextBounds;
import com.badlogic.gdx.graphics.g2d.Sprite;

public class MainMenuButton extends Sprite {
	private static int latestID = 0;
	private String text;
	private BitmapFont font;
	public int id = 0;
	
	public MainMenuButton(String text, BitmapFont font, Texture texture) {
		super(texture);
		// Ids count up over every instance ever created, not per menu, so the first four buttons
		// get 0 to 3.
		this.id = latestID++;
		this.text = text;
		this.font = font;
	}
	
	@Override
	public void draw(Batch batch) {
		super.draw(batch);
		
		TextBounds bounds = this.font.getBounds(this.text);
		// For a 300-wide button and 100-wide text, x starts 100 in; adding half the text height to
		// the middle lifts the text's top above centre so the text sits centred vertically.
		this.font.draw(batch, this.text, this.getX() + ((this.getWidth() - bounds.width) / 2), this.getY() + (this.getHeight() / 2) + (bounds.height / 2));
	}
	
}
