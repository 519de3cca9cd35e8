/*
 * Builds the login menu from two scene2d stages. One is a background image stage scaled to fit the
 * window. The other is a foreground stage holding the box, the username and password fields, a
 * remember check button and three buttons. render() acts both stages and draws the background
 * before the foreground, and resize() updates both viewports. The shared listener is attached to
 * LOGIN alone, and pressing it switches to a ConnectScreen that carries the entered username and
 * password.
 */
package de.ixteza.Poketherus.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ScalingViewport;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import de.ixteza.Poketherus.PokemonGame;
import de.ixteza.Poketherus.gui.Button;
import de.ixteza.Poketherus.gui.CheckButton;
import de.ixteza.Poketherus.gui.TextFieldWithLabel;
import de.ixteza.Poketherus.resources.TextureManager;

public class MainMenuScreen implements Screen {
	private Stage stage;
	private SpriteBatch batch;
	private Stage backgroundStage;
	private TextureRegion box;
	/**
	 * Created with the screen and attached to the login button.
	 */
	private ButtonListener buttonListener = new ButtonListener();
	private TextFieldWithLabel nameField, passwordField;
	
	@Override
	public void render(float delta) {
		Gdx.gl20.glClearColor(0, 0, 0, 1);
		Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		this.stage.act();
		this.backgroundStage.act();
		
		this.batch.begin();
		// The background is drawn first so the login box lies over it; each stage applies its own
		// viewport before drawing.
		this.backgroundStage.getViewport().apply();
		this.backgroundStage.draw();
		this.stage.getViewport().apply();
		this.stage.draw();
		this.batch.end();
	}

	@Override
	public void resize(int width, int height) {
		this.backgroundStage.getViewport().update(width, height);
		this.stage.getViewport().update(width, height);
	}

	@Override
	public void show() {
		this.batch = new SpriteBatch();
		
		//Load Background
		TextureRegion background = new TextureRegion(TextureManager.MAIN_MENU_BACKGROUND);
		// The background stage's world size equals the image's pixel size, so Scaling.fit scales
		// the whole image into the window and letterboxes the rest.
		this.backgroundStage = new Stage(new ScalingViewport(Scaling.fit, background.getRegionWidth(), background.getRegionHeight()));
		this.backgroundStage.addActor(new Image(background));
		
		//Create Stage
		this.box = new TextureRegion(TextureManager.MAIN_MENU_BOX);
		// On Android the foreground world has the box image's size and is stretched over the
		// screen; elsewhere one world unit equals one screen pixel.
		if (Gdx.app.getType() == Application.ApplicationType.Android)
			this.stage = new Stage(new ScalingViewport(Scaling.stretch, box.getRegionWidth(), box.getRegionHeight()));
		else
			this.stage = new Stage(new ScreenViewport());
		// The foreground stage receives input, so the text fields and buttons respond.
		Gdx.input.setInputProcessor(this.stage);
		
		//Add Box
		Image boxImage = new Image(this.box);
		boxImage.setSize(this.box.getRegionWidth(), this.box.getRegionHeight());
		// Shifts the box right of true centering by 79/2 = 39.5 units. For example, a 800-wide
		// stage with a 400-wide box gives x = 400 - 160.5 = 239.5 instead of 200. The box is
		// centered vertically.
		boxImage.setPosition((this.stage.getWidth() / 2) - (this.box.getRegionWidth() - 79) / 2, (this.stage.getHeight() / 2) - (this.box.getRegionHeight() / 2));
		this.stage.addActor(boxImage);
		
		//Add Login Box
		this.nameField = new TextFieldWithLabel(0f, 0f, "USERNAME:");
		this.nameField.setLabelWidth(160);
		// The username field is centered horizontally and placed 10 units below the middle of the
		// stage. Its text is limited to 16 characters.
		this.nameField.setCenterPosition(this.stage.getWidth() / 2, (this.stage.getHeight() / 2) - 10);
		this.nameField.getTextField().setMaxLength(16);
		this.nameField.addToStage(this.stage);
		
		// Placed 50 units below the username field, with masked input limited to 32 characters.
		this.passwordField = new TextFieldWithLabel(this.nameField.getX(), this.nameField.getY() - 50, "PASSWORD:");
		this.passwordField.setLabelWidth(160);
		this.passwordField.getTextField().setPasswordCharacter('*');
		this.passwordField.getTextField().setPasswordMode(true);
		this.passwordField.getTextField().setMaxLength(32);
		this.passwordField.addToStage(this.stage);
		
		//Add Buttons
		CheckButton rememberButton = new CheckButton("Remember?");
		rememberButton.setPosition(this.passwordField.getX(), this.passwordField.getY() - 50);
		this.stage.addActor(rememberButton);
		
		Button loginButton = new Button("LOGIN");
		// LOGIN sits 5 units left of the check button. Its y is derived from the box's bottom
		// edge, its image height and the button's own height.
		loginButton.setPosition(rememberButton.getX() - 5, boxImage.getY() - boxImage.getImageHeight() + loginButton.getHeight());
		loginButton.addListener(this.buttonListener);
		this.stage.addActor(loginButton);
		
		Button optionsButton = new Button("OPTIONS");
		// OPTIONS and EXIT each follow 20 units to the right of the previous button, on the same
		// row.
		optionsButton.setPosition(loginButton.getX() + loginButton.getWidth() + 20, loginButton.getY());
		this.stage.addActor(optionsButton);
		
		Button exitButton = new Button("EXIT");
		exitButton.setPosition(optionsButton.getX() + optionsButton.getWidth() + 20, optionsButton.getY());
		this.stage.addActor(exitButton);
	}

	@Override
	public void hide() {
		this.dispose();
	}

	@Override
	public void pause() {}

	@Override
	public void resume() {}

	@Override
	public void dispose() {
		this.batch.dispose();
		this.stage.dispose();
		this.backgroundStage.dispose();
	}
	
	public class ButtonListener extends InputListener {

		@Override
		public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
			// The switch happens on press, using whatever text the two fields hold at that moment.
			PokemonGame.getGameInstance().setScreen(new ConnectScreen(nameField.getTextField().getText(), passwordField.getTextField().getText()));
			return false;
		}
		
		@Override
		public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
			Gdx.app.log("my app", "Released");
		}
		
	}

}
