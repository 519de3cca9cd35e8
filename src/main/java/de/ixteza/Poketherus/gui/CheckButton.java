package de.ixteza.Poketherus.gui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import de.ixteza.Poketherus.resources.TextureManager;

/**
 * The login menu's check box: the box picture, checked or not, followed by its text.
 */
public class CheckButton extends CheckBox {
	
	public CheckButton(String text) {
		super(text, new CheckBoxStyle(new TextureRegionDrawable(new TextureRegion(TextureManager.MAIN_MENU_CHECKBOX)), new TextureRegionDrawable(new TextureRegion(TextureManager.MAIN_MENU_CHECKBOX_CHECKED)), TextureManager.MAIN_MENU_FONT, Color.WHITE));
		this.setSize(this.getPrefWidth(), this.getPrefHeight());
	}
}
