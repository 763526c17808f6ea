// Stand-in for the Bukkit server API: an entity with health and potion effects.
package org.bukkit.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class LivingEntity extends Entity {
    public double health;
    public final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();

    public LivingEntity(int id, EntityType type, Location location) {
        super(id, type, location);
        health = type.maxHealth;
    }

    public void damage(double amount, Entity source) {
        Bukkit.getServer().getPluginManager().callEvent(new EntityDamageByEntityEvent(source));
        if (!invulnerable) setHealth(health - amount);
    }

    /** At 0 it dies, once: it leaves the world, then its death event fires. */
    public void setHealth(double health) {
        // Negative health is clamped to 0 and health above the maximum is kept, unlike Bukkit,
        // which rejects any value outside 0 to max health.
        this.health = Math.max(health, 0);
        if (this.health == 0 && getWorld().entities.remove(this)) Bukkit.getServer().getPluginManager().callEvent(new EntityDeathEvent(this));
    }

    @Override
    public String toString() {
        return id + " " + type + " at " + location + " health " + health + " name " + customName + (customNameVisible ? " (shown)" : " (hidden)")
                + (invulnerable ? " invulnerable" : "") + (persistent ? " persistent" : "") + " metadata " + metadata.keySet()
                + " effects " + effects.values() + " passengers " + passengers.stream().map(p -> p.id).toList();
    }
}
