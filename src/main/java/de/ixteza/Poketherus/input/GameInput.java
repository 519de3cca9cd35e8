/*
 * Turns keyboard and touch events into player steps and debug toggles for a GameScreen. Presses
 * and held pointers are recorded even while input is blocked. The direction queries read them:
 * keys are checked before touch, and several pointers can merge into a diagonal. keyDown and
 * touchDown step at once when the player can start a walk, and WalkFace maps a direction to an
 * EntityFace, alternating on diagonals.
 */
package de.ixteza.Poketherus.input;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector2;

import de.ixteza.Poketherus.PokemonGame;
import de.ixteza.Poketherus.entity.EntityFace;
import de.ixteza.Poketherus.entity.EntityState;
import de.ixteza.Poketherus.screens.GameScreen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameInput implements InputProcessor {
    private final GameScreen screen;
    /**
     * Held keys in press order without duplicates, because keyDown appends only when the key is
     * absent, so the last entry is the newest press.
     */
    private final List<Integer> pressedKeys = new ArrayList<Integer>();
    /**
     * Last screen position of each held pointer, keyed by pointer id.
     */
    private final Map<Integer, Vector2> touchLocations = new HashMap<Integer, Vector2>();
    /**
     * When set, keyDown and touchDown still record input but take no action.
     */
    private boolean isBlocked = false;
    
    public GameInput(GameScreen screen) {
        this.screen = screen;
    }
    
    public boolean isBlocked() {
        return isBlocked;
    }
    
    public void setBlocked(boolean blocked) {
        this.isBlocked = blocked;
    }
    
    /**
     * Touch is consulted only when no movement key is held and a pointer is down; the result is
     * null when neither gives a direction.
     */
    public WalkFace getCurrentWalkInput() {
        WalkFace walkFace = this.getFaceFromWalkInput();
        
        if (walkFace == null && !this.touchLocations.isEmpty()) {
            walkFace = this.getFaceFromWalkTouch();
        }
        
        return walkFace;
    }
    
    public boolean isPressed(int key) {
        return this.pressedKeys.contains(key);
    }
    
    public WalkFace getFaceFromWalkInput() {
        // Scanning from the end lets the newest movement key win: holding W and then pressing D
        // gives EAST, and releasing D falls back to NORTH.
        for (int i = this.pressedKeys.size() - 1; i >= 0; i--) {
            int key = this.pressedKeys.get(i);
            switch (key) {
                case Input.Keys.W:
                    return WalkFace.NORTH;
                case Input.Keys.D:
                    return WalkFace.EAST;
                case Input.Keys.S:
                    return WalkFace.SOUTH;
                case Input.Keys.A:
                    return WalkFace.WEST;
            }
        }
        
        return null;
    }
    
    /**
     * Maps every held pointer to a direction, then joins the first one found with an adjacent one
     * into a diagonal; for example, top and left give WEST_NORTH in either order. Opposite
     * directions don't combine, so the first is returned, and HashMap order decides which pointer
     * comes first.
     */
    public WalkFace getFaceFromWalkTouch() {
        List<WalkFace> walkFaces = new ArrayList<WalkFace>();
        
        // Every held pointer, whatever its id.
        List<Integer> pointers = new ArrayList<Integer>(this.touchLocations.keySet());
        for (int i = pointers.size() - 1; i >= 0; i--) {
            Vector2 loc = this.touchLocations.get(pointers.get(i));
            if (loc == null)
                continue;
            
            WalkFace walkFace = this.getFaceFromWalkTouch((int)loc.x, (int)loc.y);
            if (walkFace != null)
                walkFaces.add(walkFace);
        }
        
        if (walkFaces.isEmpty())
            return null;
        
        WalkFace walkFace = walkFaces.get(0);
        switch (walkFace) {
            case NORTH:
                if (walkFaces.contains(WalkFace.WEST))
                    return WalkFace.WEST_NORTH;
                if (walkFaces.contains(WalkFace.EAST))
                    return WalkFace.NORTH_EAST;
                return WalkFace.NORTH;
            case EAST:
                if (walkFaces.contains(WalkFace.NORTH))
                    return WalkFace.NORTH_EAST;
                if (walkFaces.contains(WalkFace.SOUTH))
                    return WalkFace.EAST_SOUTH;
                return WalkFace.EAST;
            case SOUTH:
                if (walkFaces.contains(WalkFace.EAST))
                    return WalkFace.EAST_SOUTH;
                if (walkFaces.contains(WalkFace.WEST))
                    return WalkFace.SOUTH_WEST;
                return WalkFace.SOUTH;
            case WEST:
                if (walkFaces.contains(WalkFace.SOUTH))
                    return WalkFace.SOUTH_WEST;
                if (walkFaces.contains(WalkFace.NORTH))
                    return WalkFace.WEST_NORTH;
                return WalkFace.WEST;
        }
        
        return null;
    }
    
    /**
     * Splits the screen into four triangles along the lines from the centre to the corners.
     * Coordinates are made relative to the centre with y pointing up, and xRight = y * width /
     * height is where a diagonal crosses that height.
     */
    public WalkFace getFaceFromWalkTouch(int x, int y) {
        final int halfX = Gdx.graphics.getWidth() / 2;
        final int halfY = Gdx.graphics.getHeight() / 2;
        float scale = (float)Gdx.graphics.getHeight() / Gdx.graphics.getWidth();
        // scale is 0 only when the height is 0, which would make the later y / scale a division by
        // zero.
        if (scale == 0)
            return null;
        
        // X / Y koordinaten
        x -= halfX;
        if (y < halfY)
            y = (halfY - y); // Up
        else
            y = -(y - halfY); // Down
        
        // On an 800x600 screen, a touch at (700, 200) becomes x 300, y 100. scale is 0.75 and
        // xRight rounds to 133, so EAST. A touch at (450, 50) becomes x 50, y 250 with xRight 333,
        // so NORTH.
        int xRight = Math.round(y / scale);
        int xLeft = -xRight;
        if (y >= 0) { // Up
            if (x < xLeft)
                return WalkFace.WEST;
            if (x > xRight)
                return WalkFace.EAST;
            return WalkFace.NORTH;
        } else if (y < 0) { // Down
            if (x < xRight)
                return WalkFace.WEST;
            if (x > xLeft)
                return WalkFace.EAST;
            return WalkFace.SOUTH;
        }
        
        return null;
    }

    @Override
    public boolean keyDown(int key) {
        // Recording before the blocked check lets a key held through a block still count once
        // input resumes.
        if (!this.pressedKeys.contains(key))
            this.pressedKeys.add(key);
        if (this.isBlocked)
            return false;
        
        // Sprinten aktivieren
        if (key == Input.Keys.SHIFT_LEFT) {
            // Sprint switches before the canStartWalk check, so it changes even during a step.
            this.screen.getPlayer().setState(EntityState.SPRINT);
            Gdx.app.log("GameInput", "Enabled sprinting!");
        }
        
        if (!this.screen.getPlayer().canStartWalk())
            return false;
        
        // Any held movement key triggers a step, not only this one. Because this returns early, F3
        // and F11 are handled only when no movement key is held and the player can start a walk.
        WalkFace walkFace = this.getFaceFromWalkInput();
        if (walkFace != null) {
            EntityFace face = walkFace.getEntityFace();
            this.screen.getPlayer().doStep(face);
            return true;
        }
        
        switch (key) {
            case Input.Keys.F3:
                this.screen.getDebugRenderer().setEnabled(!this.screen.getDebugRenderer().isEnabled());
                return true;
                
            case Input.Keys.F11:
                PokemonGame.getGameInstance().switchFullscreen();
                return true;
        }
        
        return false;
    }

    @Override
    public boolean keyUp(int key) {
        // Sprinten deaktivieren
        if (key == Input.Keys.SHIFT_LEFT) {
            this.screen.getPlayer().setState(EntityState.NORMAL);
            Gdx.app.log("GameInput", "Disabled sprinting!");
        }
        
        for (int i = 0; i < this.pressedKeys.size(); i++) {
            int pKey = this.pressedKeys.get(i);
            if (pKey == key) {
                this.pressedKeys.remove(i);
                break;
            }
        }
        
        return true;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        if (button != Input.Buttons.LEFT)
            return false;
        
        // The pointer is stored before the checks, and the direction uses all held pointers, so a
        // second finger can turn a touch into a diagonal.
        this.touchLocations.put(pointer, new Vector2(screenX, screenY));
        if (this.isBlocked || !this.screen.getPlayer().canStartWalk())
            return false;
        
        WalkFace walkFace = this.getFaceFromWalkTouch();
        if (walkFace != null) {
            EntityFace face = walkFace.getEntityFace();
            this.screen.getPlayer().setFaceDirection(face);
            this.screen.getPlayer().doStep(face);
            return true;
        }
        
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        this.touchLocations.remove(pointer);
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        // A pointer whose touchDown was skipped for a non-left button is added here, so dragging
        // with it also counts as a held touch.
        if (this.touchLocations.containsKey(pointer))
            this.touchLocations.get(pointer).set(screenX, screenY);
        else
            this.touchLocations.put(pointer, new Vector2(screenX, screenY));
        
        return true;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(int amount) {
        return false;
    }
    
    public static enum WalkFace {
        NORTH,
        EAST,
        SOUTH,
        WEST,
        WEST_NORTH,
        NORTH_EAST,
        EAST_SOUTH,
        SOUTH_WEST;
        
        /**
         * One alternation state per constant, shared by every caller because each enum constant is
         * a single instance.
         */
        private int oldState = 1;
        
        public EntityFace getEntityFace() {
            switch (this) {
                case NORTH:
                    return EntityFace.NORTH;
                case EAST:
                    return EntityFace.EAST;
                case SOUTH:
                    return EntityFace.SOUTH;
                case WEST:
                    return EntityFace.WEST;
                    
                // Diagonals alternate starting with their first named face, so repeated WEST_NORTH
                // steps go WEST, NORTH, WEST; any extra call also advances the alternation.
                case WEST_NORTH:
                    if (this.oldState == 1) {
                        this.oldState = 2;
                        return EntityFace.WEST;
                    } else {
                        this.oldState = 1;
                        return EntityFace.NORTH;
                    }
                case NORTH_EAST:
                    if (this.oldState == 1) {
                        this.oldState = 2;
                        return EntityFace.NORTH;
                    } else {
                        this.oldState = 1;
                        return EntityFace.EAST;
                    }
                case EAST_SOUTH:
                    if (this.oldState == 1) {
                        this.oldState = 2;
                        return EntityFace.EAST;
                    } else {
                        this.oldState = 1;
                        return EntityFace.SOUTH;
                    }
                case SOUTH_WEST:
                    if (this.oldState == 1) {
                        this.oldState = 2;
                        return EntityFace.SOUTH;
                    } else {
                        this.oldState = 1;
                        return EntityFace.WEST;
                    }
            }
            
            return null;
        }
    }
}
