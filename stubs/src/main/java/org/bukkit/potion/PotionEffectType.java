// Stand-in for the Bukkit server API: the potion effects that the plug-in, configs and tests name.
package org.bukkit.potion;

public enum PotionEffectType {
    INVISIBILITY, SPEED, REGENERATION;

    public static PotionEffectType getByName(String name) {
        for (PotionEffectType type : values()) if (type.name().equals(name)) return type;
        return null;
    }
}
