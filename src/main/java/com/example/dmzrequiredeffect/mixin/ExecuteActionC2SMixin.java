/*
 * Gates the action-packet transformation paths on mob effects. Each of the four injections runs at
 * the head of its target method and works out which form the player would move into and in which
 * group. It then asks RequiredEffectRegistry for the effect ids listed for that pair. If any id
 * fails to resolve, or the player fails the m_21023_ check for it, a message goes through m_5661_
 * and the target is cancelled, so the transformation never runs. The instant paths cancel by
 * forcing a false return, while the descend paths cancel a void method.
 */
package com.example.dmzrequiredeffect.mixin;

import com.dragonminez.common.config.FormConfig;
import com.dragonminez.common.network.C2S.ExecuteActionC2S;
import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.util.TransformationsHelper;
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
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ExecuteActionC2S.class, remap = false)
public class ExecuteActionC2SMixin {

    // ===== INSTANT NORMAL TRANSFORM =====

    // Intercepts the instant transform path, before any transformation occurs.
    // Checks if the next form has a required effect and cancels the transform if not met.
    @Inject(method = "instantTransformForm", at = @At("HEAD"), cancellable = true, remap = false)
    private static void dmzrequiredeffect$checkRequiredEffectOnInstantForm(
            ServerPlayer player, StatsData data,
            CallbackInfoReturnable<Boolean> cir
    ) {
        // A null next form means there is nothing to transform into, so the original method is
        // left to handle it unchecked.
        FormConfig.FormData nextForm = TransformationsHelper.getNextAvailableForm(data);
        if (nextForm == null) return;

        // The group comes from the same helper the normal transform uses, so the registry lookup
        // is keyed by the group the form would be entered in.
        String group = TransformationsHelper.getTransformTargetGroup(data);
        blockIfMissingRequiredEffect(player, group, nextForm, cir);
    }

    // ===== INSTANT STACK TRANSFORM =====

    @Inject(method = "instantTransformStackForm", at = @At("HEAD"), cancellable = true, remap = false)
    private static void dmzrequiredeffect$checkRequiredEffectOnInstantStackForm(
            ServerPlayer player, StatsData data,
            CallbackInfoReturnable<Boolean> cir
    ) {
        FormConfig.FormData nextForm = TransformationsHelper.getNextAvailableStackForm(data);
        if (nextForm == null) return;

        // While a stack form is active, the next form continues that group; otherwise the selected
        // stack group is the one being entered.
        String group = data.getCharacter().hasActiveStackForm()
                ? data.getCharacter().getActiveStackFormGroup()
                : data.getCharacter().getSelectedStackFormGroup();
        blockIfMissingRequiredEffect(player, group, nextForm, cir);
    }

    // ===== DESCEND NORMAL FORM =====

    @Inject(method = "descendForm", at = @At("HEAD"), cancellable = true, remap = false)
    private static void dmzrequiredeffect$checkRequiredEffectOnDescend(
            ServerPlayer player, StatsData data, CallbackInfo ci
    ) {
        // Work out which form we're descending to
        String group;
        String formName;

        // A stored previous-form record wins over the helper's computed previous form, and a
        // record whose name is null or empty lets the descend proceed unchecked.
        if (data.getCharacter().isHasPreviousFormRecord()) {
            String prev = data.getCharacter().getPreviousForm();
            if (prev == null || prev.isEmpty()) return;
            formName = prev;
            group    = data.getCharacter().getPreviousFormGroup();
        } else {
            // Without a record, the previous form is derived from the current state and is looked
            // up under the active group.
            FormConfig.FormData prevFd = TransformationsHelper.getPreviousForm(data);
            if (prevFd == null) return;
            formName = prevFd.getName();
            group    = data.getCharacter().getActiveFormGroup();
        }

        List<String> requiredEffects = RequiredEffectRegistry.getRequiredEffects(group, formName);
        if (requiredEffects.isEmpty()) return;

        // Every listed effect must be present: for required ids a and b with only a active, the
        // loop cancels at b. Unlike the instant paths, an id that does not resolve gets the same
        // generic message as a missing effect.
        for (String effectId : requiredEffects) {
            MobEffect effect = resolveEffect(effectId);
            if (effect == null || !player.m_21023_(effect)) {
                player.m_5661_(
                        Component.m_237113_("You do not meet the requirements to enter this form."), true);
                ci.cancel();
                return;
            }
            
        }
    }

    // ===== DESCEND STACK FORM =====

    @Inject(method = "descendStackForm", at = @At("HEAD"), cancellable = true, remap = false)
    private static void dmzrequiredeffect$checkRequiredEffectOnDescendStack(
            ServerPlayer player, StatsData data, CallbackInfo ci
    ) {
        String group;
        String formName;

        // This makes the same record-versus-helper choice as the normal descend, but reads the
        // stack-form record and the stack groups.
        if (data.getCharacter().isHasPreviousStackFormRecord()) {
            String prev = data.getCharacter().getPreviousStackForm();
            if (prev == null || prev.isEmpty()) return;
            formName = prev;
            group    = data.getCharacter().getPreviousStackFormGroup();
        } else {
            FormConfig.FormData prevFd = TransformationsHelper.getPreviousStackForm(data);
            if (prevFd == null) return;
            formName = prevFd.getName();
            group    = data.getCharacter().getActiveStackFormGroup();
        }

        // An empty list means the form has no requirement, so the stack descend goes ahead.
        List<String> requiredEffects = RequiredEffectRegistry.getRequiredEffects(group, formName);
        if (requiredEffects.isEmpty()) return;
        

        for (String effectId : requiredEffects) {
            MobEffect effect = resolveEffect(effectId);
            if (effect == null || !player.m_21023_(effect)) {
                player.m_5661_(
                        Component.m_237113_("You do not meet the requirements to enter this form."), true);
                ci.cancel();
                return;
            }
        }
    }

    // ===== HELPERS =====

    private static void blockIfMissingRequiredEffect(
            ServerPlayer player, String group, FormConfig.FormData nextForm,
            CallbackInfoReturnable<Boolean> cir
    ) {
        // Both instant injections share this check, and an empty list lets the transform go ahead.
        List<String> requiredEffects = RequiredEffectRegistry.getRequiredEffects(group, nextForm.getName());
        if (requiredEffects.isEmpty()) return;

        for (String effectId : requiredEffects) {
            MobEffect effect = resolveEffect(effectId);
            // An id that names no registered effect blocks the form and includes the id itself in
            // the message.
            if (effect == null) {
                player.m_5661_(
                        Component.m_237113_("This form requires an effect that could not be found: " + effectId),
                        true
                );
                // Setting a return value on a cancellable injection also cancels it, so the
                // instant transform reports false without running its body.
                cir.setReturnValue(false);
                return;
            }

            if (!player.m_21023_(effect)) {
                player.m_5661_(
                        Component.m_237113_("You do not meet the requirements to enter this form."),
                        true
                );
                cir.setReturnValue(false);
                return;
            }
        }
    }

    /**
     * Turns a configured id such as "minecraft:speed" into the registered effect and returns null
     * when the registry lacks it; an id without a namespace, like "speed", parses under the
     * minecraft namespace.
     */
    private static MobEffect resolveEffect(String effectId) {
        try {
            ResourceLocation rl = ResourceLocation.parse(effectId);
            return ForgeRegistries.MOB_EFFECTS.containsKey(rl)
                    ? ForgeRegistries.MOB_EFFECTS.getValue(rl)
                    : null;
        } catch (RuntimeException e) {
            // A malformed id makes parse throw, and the catch turns that into the same null as an
            // unknown id.
            return null;
        }
    }
}
