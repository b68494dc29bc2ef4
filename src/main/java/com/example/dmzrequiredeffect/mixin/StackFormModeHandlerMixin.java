/*
 * Applies the same effect gate to the stack-form mode handler. Before attemptTransform runs, the
 * next available stack form and its group are looked up in RequiredEffectRegistry. The transform
 * is cancelled with a message when any listed id fails to resolve or the player fails the m_21023_
 * check for it. The group is chosen by the stack rules rather than by the normal target-group
 * helper.
 */
package com.example.dmzrequiredeffect.mixin;

import com.dragonminez.common.config.FormConfig;
import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.util.TransformationsHelper;
import com.dragonminez.server.events.players.actionmode.StackFormModeHandler;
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

@Mixin(value = StackFormModeHandler.class, remap = false)
public class StackFormModeHandlerMixin {

    @Inject(
            method = "attemptTransform",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private static void dmzrequiredeffect$checkRequiredEffect(ServerPlayer player, StatsData data, CallbackInfo ci) {
        FormConfig.FormData nextForm = TransformationsHelper.getNextAvailableStackForm(data);
        // No next stack form means there is no requirement to enforce.
        if (nextForm == null) {
            return;
        }

        // For stack forms, the group to check is the active stack form group (or selected group if starting)
        String group = data.getCharacter().hasActiveStackForm()
                ? data.getCharacter().getActiveStackFormGroup()
                : data.getCharacter().getSelectedStackFormGroup();

        List<String> requiredEffects = RequiredEffectRegistry.getRequiredEffects(group, nextForm.getName());
        // An empty list leaves the stack transform unrestricted.
        if (requiredEffects.isEmpty()) {
            return;
        }

        // The order of ids decides which failure is reported: an unregistered id listed before a
        // missing effect yields the not-found message.
        for (String effectId : requiredEffects) {
            MobEffect effect = resolveEffect(effectId);
            if (effect == null) {
                player.m_5661_(
                        Component.m_237113_("This form requires an effect that could not be found: " + effectId),
                        true
                );
                // Cancelling the void handler at its head stops this stack transform attempt
                // entirely.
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
            // parse throws on ids with disallowed characters, and the catch maps that to null,
            // which the loop treats as not found.
            ResourceLocation id = ResourceLocation.parse(effectId);
            return ForgeRegistries.MOB_EFFECTS.containsKey(id)
                    ? ForgeRegistries.MOB_EFFECTS.getValue(id)
                    : null;
        } catch (RuntimeException runtimeException) {
            return null;
        }
    }
}
