/*
 * Builds one input row from three scene2d actors: a background image, a label, and a text field to
 * the label's right. They share styles created once for the class. Sizes and x positions follow
 * from the fixed 631-pixel row width, two 10-pixel gaps and the label width, and each setter
 * re-runs the layout through setPosition. Nothing is visible until addToStage is called.
 */
package de.ixteza.Poketherus.gui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import de.ixteza.Poketherus.resources.TextureManager;

public class TextFieldWithLabel {
	/**
	 * Shared by every instance and built in the static block when the class is first used, so that
	 * first use needs the Gdx file and graphics context.
	 */
	private static Label.LabelStyle labelStyle;
	private static TextField.TextFieldStyle textFieldStyle;
	
	private Vector2 position;
	private Image image;
	private Label label;
	private TextField textField;
	private int width = 631;
	private int height = 41;
	private float labelWidth;
	
	static {
		BitmapFont font = new BitmapFont(Gdx.files.internal("gui/mainmenu/font/font.fnt"), false);
		font.setScale(0.9F);
		
		// A 1x1 alpha texture serves as the background drawable of both styles.
		Texture transparent = new Texture(1, 1, Pixmap.Format.Alpha);
		
		labelStyle = new Label.LabelStyle(font, Color.WHITE);
		labelStyle.background = new TextureRegionDrawable(new TextureRegion(transparent));
		
		textFieldStyle = new TextField.TextFieldStyle();
		textFieldStyle.background = labelStyle.background;
		textFieldStyle.cursor = new TextureRegionDrawable(new TextureRegion(TextureManager.MAIN_MENU_TEXTFIELD_CURSOR));
		textFieldStyle.font = font;
		textFieldStyle.fontColor = Color.WHITE;
		textFieldStyle.selection = textFieldStyle.cursor;
	}
	
	public TextFieldWithLabel(float x, float y, String label) {
		this.position = new Vector2(x, y);
		// labelWidth must be measured before setupComponents, because that method sizes both the
		// label and the field from it.
		this.labelWidth = labelStyle.font.getBounds(label).width;
		this.setupComponents(label);
	}
	
	public float getX() {
		return this.position.x;
	}
	
	public float getY() {
		return this.position.y;
	}
	
	public Image getImage() {
		return this.image;
	}
	
	public Label getLabel() {
		return this.label;
	}
	
	public TextField getTextField() {
		return this.textField;
	}
	
	/**
	 * Lets several rows share one label width so their fields line up, while the field shrinks to
	 * keep the row 631 pixels wide.
	 */
	public void setLabelWidth(int labelWidth) {
		this.labelWidth = labelWidth;
		this.label.setWidth(this.labelWidth);
		this.textField.setWidth(this.width - 10 - this.labelWidth - 10);
		this.setPosition(this.getX(), this.getY());
	}
	
	public void setPosition(float x, float y) {
		this.position.set(x, y);
		this.image.setPosition(x, y);
		this.label.setPosition(x + 10, y);
		// With x 0 and labelWidth 100, the label spans 10 to 110 and the field starts at 120 with
		// width 631 - 10 - 100 - 10 = 511.
		this.textField.setPosition(x + 10 + 10 + this.labelWidth, y);
	}
	
	public void setCenterPosition(float x, float y) {
		// Centres the background image, then lays out label and field from its new corner.
		this.image.setCenterPosition(x, y);
		this.setPosition(this.image.getX(), this.image.getY());
	}
	
	public void addToStage(Stage stage) {
		// Added in this order so the image is drawn first, behind the label and the field.
		stage.addActor(this.image);
		stage.addActor(this.label);
		stage.addActor(this.textField);
	}
	
	private void setupComponents(String label) {
		this.image = new Image(TextureManager.MAIN_MENU_TEXTFIELD);
		
		this.label = new Label(label, labelStyle);
		this.label.setWidth(this.labelWidth);
		this.label.setHeight(height);
		
		this.textField = new TextField("", textFieldStyle);
		this.textField.setWidth(this.width - 10 - this.labelWidth - 10);
		this.textField.setHeight(height);
		
		this.setPosition(this.position.x, this.position.y);
	}
}
