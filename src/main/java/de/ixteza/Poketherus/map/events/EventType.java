/*
 * Enumerates the four kinds of map event and maps each to a numeric id, a display name, a
 * description and a new Event instance at a tile position. The id is the constant's ordinal, so
 * getFromId and getId round-trip, and reordering the constants changes which stored id means which
 * kind.
 */
package de.ixteza.Poketherus.map.events;

import de.ixteza.Poketherus.map.MapTerrain;

public enum EventType {
    ENTITY,
    WARP,
    SCRIPT,
    INTERACT;
    
    public static EventType getFromId(int id) {
        // Out-of-range ids, negative or four and above, give null instead of throwing; for
        // example, id 2 returns SCRIPT and id 4 returns null.
        if (id < 0 || id >= EventType.values().length) return null;
        return EventType.values()[id];
    }
    
    public int getId() {
        return this.ordinal();
    }
    
    public String getName() {
        switch (this) {
            case ENTITY:
                return "Entity";
            case WARP:
                return "Warp";
            case SCRIPT:
                return "Skript";
            case INTERACT:
                return "Interact";
        }
        return "Unbekannt";
    }
    
    public String getDescription() {
        switch (this) {
            case ENTITY:
                return "Ein Entity, das auf dieser Position steht (z.B. ein NPC)";
            case WARP:
                return "Sobald man zu dieser Position geht, wird man zu den angegebenen Coordinaten teleportiert";
            case SCRIPT:
                return "Wenn man auf dem Tile steht, wird ein Script ausgeführt.";
            case INTERACT:
                return "Wenn man dieses Tile anspricht, wird ein Script ausgeführt. (Benötigt BLOCKED Gehdata!)";
        }
        return "Für diesen Type existiert keine Description!";
    }
    
    public Event createEventInstance(MapTerrain map, int posX, int posY) {
        switch (this) {
            case ENTITY:
                return new EventEntity(map, posX, posY);
            case WARP:
                return new EventWarp(map, posX, posY);
            case SCRIPT:
                return new EventScript(map, posX, posY);
            case INTERACT:
                return new EventInteract(map, posX, posY);
        }
        // Reached only if a constant is added without a matching case above.
        return null;
    }
    
}
