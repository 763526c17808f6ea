// Stand-in for the Bukkit server API: the kinds of entity, with their size and max health.
package org.bukkit.entity;

public enum EntityType {
    ZOMBIE(0.6, 1.95, 20), HUSK(0.6, 1.95, 20), GIANT(3.6, 12, 100), PLAYER(0.6, 1.8, 20);

    final double width, height, maxHealth;

    EntityType(double width, double height, double maxHealth) {
        this.width = width;
        this.height = height;
        this.maxHealth = maxHealth;
    }
}
