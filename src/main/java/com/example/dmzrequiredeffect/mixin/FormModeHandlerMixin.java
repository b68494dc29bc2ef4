/*
 * Adds an effect requirement to the mode-handler transform. At the head of attemptTransform it
 * finds the next available form and its target group, then looks up the effect ids
 * RequiredEffectRegistry lists for that pair. It cancels the void method if any id is unknown or
 * the player fails the m_21023_ check for it, and tells the player through m_5661_ which case
 * applied.
 */
package com.example.dmzrequiredeffect.mixin;

import com.dragonminez.common.config.FormConfig;
import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.util.TransformationsHelper;
import com.dragonminez.server.events.players.actionmode.FormModeHandler;
import com.example.dmzrequiredeffect.RequiredEffectRegistry;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.registries.ForgeRegistries;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = FormModeHandler.class, remap = false)
public class FormModeHandlerMixin {

    @Inject(
            method = "attemptTransform",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private static void dmzrequiredeffect$checkRequiredEffect(ServerPlayer player, StatsData data, CallbackInfo ci) {
        FormConfig.FormData nextForm = TransformationsHelper.getNextAvailableForm(data);
        // With no next form there is nothing to gate, and the handler runs as usual.
        if (nextForm == null) {
            return;
        }

        String group = TransformationsHelper.getTransformTargetGroup(data);
        List<String> requiredEffects = RequiredEffectRegistry.getRequiredEffects(group, nextForm.getName());
        // An empty list leaves this form unrestricted.
        if (requiredEffects.isEmpty()) {
            return;
        }

        // Checks stop at the first unmet id, so only one message is shown even when several
        // effects are missing.
        for (String effectId : requiredEffects) {
            MobEffect effect = resolveEffect(effectId);
            if (effect == null) {
                player.m_5661_(
                        Component.m_237113_("This form requires an effect that could not be found: " + effectId),
                        true
                );
                // Cancelling at the head skips the whole handler body, so none of its
                // transformation steps run.
                ci.cancel();
                return;
            }

            if (!player.m_21023_(effect)) {
                player.m_5661_(
                        Component.m_237113_("You do not meet the requirements to enter this form."),
                        true
                );
                ci.cancel();
                return;
            }
        }
    }

    private static MobEffect resolveEffect(String effectId) {
        try {
            ResourceLocation id = ResourceLocation.parse(effectId);
            return ForgeRegistries.MOB_EFFECTS.containsKey(id)
                    ? ForgeRegistries.MOB_EFFECTS.getValue(id)
                    : null;
        } catch (RuntimeException runtimeException) {
            // Unparsable and unregistered ids both come back as null, which the loop reports as an
            // effect that could not be found.
            return null;
        }
    }
}
