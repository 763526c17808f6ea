// Stand-in for the Bukkit server API: the one world, holding entities and the items on its ground.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntitySpawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.BoundingBox;

public class World {
    public final List<LivingEntity> entities = new ArrayList<>();
    public final Map<ItemStack, Location> items = new LinkedHashMap<>();
    int lastId;

    /** Makes the entity and adds it to the world unless a handler cancels its spawn event. */
    public Entity spawnEntity(Location location, EntityType type) {
        LivingEntity entity = type == EntityType.PLAYER ? new Player(++lastId, location) : new LivingEntity(++lastId, type, location);
        EntitySpawnEvent event = new EntitySpawnEvent(entity);
        Bukkit.getServer().getPluginManager().callEvent(event);
        if (!event.isCancelled()) entities.add(entity);
        return entity;
    }

    public Collection<Entity> getNearbyEntities(BoundingBox box, Predicate<Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (LivingEntity entity : entities) if (entity.getBoundingBox().overlaps(box) && filter.test(entity)) found.add(entity);
        return found;
    }

    /**
     * Returns nothing and spawns no entity, only recording the stack and place, unlike Bukkit,
     * which spawns a scattered Item entity and returns it.
     */
    public void dropItemNaturally(Location location, ItemStack item) {
        items.put(item, location);
    }

    List<Player> players() {
        List<Player> players = new ArrayList<>();
        for (LivingEntity entity : entities) if (entity instanceof Player) players.add((Player) entity);
        return players;
    }

    LivingEntity entity(String id) {
        for (LivingEntity entity : entities) if (String.valueOf(entity.id).equals(id)) return entity;
        throw new IllegalArgumentException("no entity " + id + " in the world");
    }
}
