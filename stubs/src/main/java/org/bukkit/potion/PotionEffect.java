// Stand-in for the Bukkit server API: an effect for a number of ticks at an amplifier.
package org.bukkit.potion;

import org.bukkit.entity.LivingEntity;

public class PotionEffect {
    public final PotionEffectType type;
    public final int duration, amplifier;

    public PotionEffect(PotionEffectType type, int duration, int amplifier) {
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public void apply(LivingEntity entity) {
        entity.effects.put(type, this);
    }

    @Override
    public String toString() {
        return type + ":" + amplifier;
    }
}
