// Stand-in for the Bukkit server API: an entity of the one world.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.util.BoundingBox;

public class Entity {
    public final int id;
    public final EntityType type;
    public Location location;
    public final List<Entity> passengers = new ArrayList<>();
    public final Map<String, FixedMetadataValue> metadata = new HashMap<>();
    public String customName;
    public boolean customNameVisible, invulnerable, persistent;

    public Entity(int id, EntityType type, Location location) {
        this.id = id;
        this.type = type;
        this.location = location;
    }

    public EntityType getType() {
        return type;
    }

    public Location getLocation() {
        return location;
    }

    public World getWorld() {
        return location.getWorld();
    }

    /** In the world, and so alive. */
    public boolean isValid() {
        return getWorld().entities.contains(this);
    }

    public BoundingBox getBoundingBox() {
        double x = location.getX(), y = location.getY(), z = location.getZ(), half = type.width / 2;
        return new BoundingBox(x - half, y, z - half, x + half, y + type.height, z + half);
    }

    public List<Entity> getPassengers() {
        return new ArrayList<>(passengers);
    }

    public boolean addPassenger(Entity passenger) {
        // Only appends to the list and never sets the passenger's vehicle, unlike Bukkit, where
        // the passenger then rides this entity.
        return passengers.add(passenger);
    }

    public void setRotation(float yaw, float pitch) {
        location = new Location(getWorld(), location.getX(), location.getY(), location.getZ(), yaw, pitch);
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public void setCustomNameVisible(boolean customNameVisible) {
        this.customNameVisible = customNameVisible;
    }

    public void setMetadata(String key, FixedMetadataValue value) {
        // Keeps one value per key whatever the plug-in; Bukkit keeps a separate value for each
        // owning plug-in.
        metadata.put(key, value);
    }

    public boolean hasMetadata(String key) {
        return metadata.containsKey(key);
    }
}
