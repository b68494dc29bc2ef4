// Stand-in for Minecraft 1.20.1's living entity: its active effects, counted down each tick.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.MobEffectEvent;

public class LivingEntity {

    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();

    /** hasEffect */
    public boolean m_21023_(MobEffect effect) {
        return activeEffects.containsKey(effect);
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return activeEffects.values();
    }

    /** Adds the effect, replacing the same effect if active. */
    public void addEffect(MobEffectInstance instance) {
        // Minecraft instead merges into an active instance, keeping the longer or stronger one,
        // and Forge fires applicable and added events.
        activeEffects.put(instance.m_19544_(), instance);
    }

    public void removeEffect(MobEffect effect) {
        MobEffectInstance instance = activeEffects.get(effect);
        if (instance == null) return;
        MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Remove(this, instance));
        activeEffects.remove(effect);
    }

    public void tickEffects() {
        for (MobEffectInstance instance : List.copyOf(activeEffects.values())) {
            if (instance.tick()) {
                MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Expired(this, instance));
                activeEffects.remove(instance.m_19544_());
            }
        }
    }
}
