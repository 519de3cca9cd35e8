/*
 * Holds at most one Event per map tile in a flat array of width times height, indexed row by row,
 * and reads or writes the whole set as a list of tagged compounds. Each compound carries a "Type"
 * id that picks which Event subclass is created before that event loads its own fields, including
 * its position.
 */
package de.ixteza.Poketherus.map.events;

import com.badlogic.gdx.utils.Disposable;

import de.ixteza.Poketherus.map.MapTerrain;
import de.ixteza.Poketherus.saveformat.TagBase;
import de.ixteza.Poketherus.saveformat.TagCompound;

import java.util.List;

public class MapEvents implements Disposable {
    private MapTerrain map;
    private Event[] events;
    
    public MapEvents(MapTerrain map) {
        this.map = map;
        this.events = new Event[map.getWidth() * map.getHeight()];
    }
    
    public Event[] getDataArray() {
        return this.events;
    }
    
    public Event getEventAt(int x, int y) {
        if (x < 0 || x >= map.getWidth() || y < 0 || y >= map.getHeight()) return null;
        // Row-major index: on a map 20 tiles wide, tile (3, 2) sits at 2 * 20 + 3 = 43.
        return events[y * map.getWidth() + x];
    }
    
    public void setEvent(int x, int y, Event event) {
        // Writes outside the map are silently dropped.
        if (x < 0 || x >= map.getWidth() || y < 0 || y >= map.getHeight()) return;
        events[y * map.getWidth() + x] = event;
    }
    
    
    /* ----------- I/O ------------ */
    public void loadFromTagList(List<TagBase> list) {
        // Starting from a fresh array clears any events not in the list; the size comes from the
        // map's current dimensions.
        this.events = new Event[map.getWidth() * map.getHeight()];
        
        for (TagBase tag : list) {
            TagCompound compound = (TagCompound) tag;
            EventType type = EventType.getFromId(compound.getInt("Type"));
            // The slot is chosen from the position the event holds after loadFromCompound, not
            // from the 0, 0 given here.
            Event event = type.createEventInstance(this.map, 0, 0);
            event.loadFromCompound(compound);
            // If two entries share a position, only the later one is kept.
            this.setEvent(event.getPosition().getPosX(), event.getPosition().getPosY(), event);
        }
    }
    
    public void saveToTagList(List<TagBase> list) {
        // Saves in row-major order and skips empty tiles; "Type" is written before the event adds
        // its own fields.
        for (Event event : this.events) {
            if (event == null) continue;
            TagCompound compound = new TagCompound();
            compound.setInt("Type", event.getType().getId());
            event.saveToCompound(compound);
            list.add(compound);
        }
    }

    @Override
    public void dispose() {
        for (int i = 0; i < this.events.length; i++)
            this.events[i] = null;
        this.events = null;
        this.map = null;
    }
    
}
