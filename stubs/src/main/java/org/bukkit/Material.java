// Stand-in for the Bukkit server API: the item materials that the configs and tests name.
package org.bukkit;

public enum Material {
    DIAMOND, IRON_INGOT, ROTTEN_FLESH;

    public static Material getMaterial(String name) {
        for (Material material : values()) if (material.name().equals(name)) return material;
        return null;
    }
}
