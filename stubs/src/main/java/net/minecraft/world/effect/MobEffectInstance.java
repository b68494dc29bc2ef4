// Stand-in for Minecraft 1.20.1's active mob effect: an effect with its remaining duration in ticks.
package net.minecraft.world.effect;

public class MobEffectInstance {

    private final MobEffect effect;
    private int duration;

    public MobEffectInstance(MobEffect effect, int duration) {
        this.effect = effect;
        this.duration = duration;
    }

    /** getEffect */
    public MobEffect m_19544_() {
        return effect;
    }

    /** Counts one tick down; true once the effect has run out. */
    public boolean tick() {
        // Unlike Minecraft, a duration of -1 runs out here instead of lasting forever.
        return --duration <= 0;
    }
}
