// Stand-in for Forge's registries: the mob effect registry, holding a handful of vanilla effects.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;

public final class ForgeRegistries {

    public static final Registry<MobEffect> MOB_EFFECTS = new Registry<>();

    static {
        // Holds only these six effects; Forge's registry holds every vanilla effect plus those
        // mods register.
        for (String name : List.of("speed", "strength", "regeneration", "resistance", "night_vision", "weakness")) {
            MOB_EFFECTS.values.put(ResourceLocation.parse(name), new MobEffect());
        }
    }

    private ForgeRegistries() {}

    public static final class Registry<V> {

        private final Map<ResourceLocation, V> values = new LinkedHashMap<>();

        public ResourceLocation getKey(V value) {
            for (Map.Entry<ResourceLocation, V> entry : values.entrySet()) {
                if (entry.getValue() == value) return entry.getKey();
            }
            return null;
        }

        public boolean containsKey(ResourceLocation key) {
            return values.containsKey(key);
        }

        public V getValue(ResourceLocation key) {
            return values.get(key);
        }
    }
}
