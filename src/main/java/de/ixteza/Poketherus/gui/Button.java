package de.ixteza.Poketherus.gui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import de.ixteza.Poketherus.resources.TextureManager;

/**
 * The login menu's text button, drawn with the menu font on the button picture.
 */
public class Button extends TextButton {
	
	public Button(String text) {
		super(text, new TextButtonStyle(new TextureRegionDrawable(new TextureRegion(TextureManager.MAIN_MENU_BUTTON)), null, null, TextureManager.MAIN_MENU_FONT));
		this.getStyle().fontColor = Color.WHITE;
		this.setSize(this.getPrefWidth(), this.getPrefHeight());
	}
}
