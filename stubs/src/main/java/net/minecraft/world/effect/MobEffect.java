// Stand-in for Minecraft 1.20.1's mob effect type; its id lives in ForgeRegistries.MOB_EFFECTS.
package net.minecraft.world.effect;

public class MobEffect {
}
