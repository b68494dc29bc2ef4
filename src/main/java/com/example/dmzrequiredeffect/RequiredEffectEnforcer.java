/*
 * Forces a player out of a DragonMineZ form or stack form when an effect that
 * RequiredEffectRegistry lists for that form is gone, using two paths. Effect-loss events act at
 * once: handlePossibleEffectLoss turns the lost effect into its registry id string, and
 * checkFormsAgainstLostEffect reverts each active form whose list contains that id. A server-tick
 * poll runs every POLL_INTERVAL_TICKS and, for each online player, checks that every required
 * effect of each active form is still present. Both paths end in revertRegularForm or
 * revertStackForm, which clear the form through the character data and then send one fixed
 * message.
 */
package com.example.dmzrequiredeffect;

import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.StatsProvider;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = DmzRequiredEffectAddon.MODID)
public class RequiredEffectEnforcer {

    /** How often (in server ticks) to poll the entire online player list. */
    private static final int POLL_INTERVAL_TICKS = 100;

    // ==================== Instant revert via effect-loss events ====================

    @SubscribeEvent
    public static void onEffectExpired(MobEffectEvent.Expired event) {
        // Expiry and removal share one handler, so the form is reverted whether the effect ran out
        // or was taken away.
        handlePossibleEffectLoss(event.getEntity(), event.getEffectInstance());
    }

    @SubscribeEvent
    public static void onEffectRemoved(MobEffectEvent.Remove event) {
        handlePossibleEffectLoss(event.getEntity(), event.getEffectInstance());
    }

    private static void handlePossibleEffectLoss(LivingEntity entity, MobEffectInstance effectInstance) {
        // A null instance leaves nothing to compare, and only server players carry forms worth
        // checking, so anything else returns here.
        if (effectInstance == null) return;
        if (!(entity instanceof ServerPlayer player)) return;

        MobEffect lostEffect = effectInstance.m_19544_();
        ResourceLocation lostEffectId = ForgeRegistries.MOB_EFFECTS.getKey(lostEffect);
        // An effect with no key in the Forge registry has no id to match against the config, so
        // nothing is reverted.
        if (lostEffectId == null) return;

        // ifPresent runs the check only when the player has stats data; players without the
        // capability are skipped.
        StatsProvider.get(StatsCapability.INSTANCE, player).ifPresent(data -> {
            checkFormsAgainstLostEffect(player, data, lostEffectId.toString());
        });
    }

    // ==================== Periodic polling via server tick ====================

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // The tick event fires in both phases, and filtering to END keeps the poll from running
        // twice in one tick.
        if (event.phase != TickEvent.Phase.END) return;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        // With POLL_INTERVAL_TICKS at 100, only the values 0, 100, 200 and so on from m_129921_
        // get past this line, while 1 to 99 return.
        if (server.m_129921_() % POLL_INTERVAL_TICKS != 0) return;

        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            StatsProvider.get(StatsCapability.INSTANCE, player).ifPresent(data -> {
                pollPlayer(player, data);
            });
        }
    }

    /**
     * The regular form and the stack form are checked independently, so a player in both can lose
     * both and see the message twice in one poll.
     */
    private static void pollPlayer(ServerPlayer player, StatsData data) {
        boolean hasRegular = !data.getCharacter().getActiveForm().isEmpty();
        boolean hasStack = data.getCharacter().hasActiveStackForm();
        if (!hasRegular && !hasStack) return;

        if (hasRegular) checkRegularFormEffect(player, data);
        if (hasStack) checkStackFormEffect(player, data);
    }

    // ==================== Drop check logic ====================

    private static void checkFormsAgainstLostEffect(ServerPlayer player, StatsData data, String lostEffectId) {
        // An empty active-form string means no regular form, and the stack form has its own flag,
        // so each is tested on its own.
        boolean hasRegular = !data.getCharacter().getActiveForm().isEmpty();
        boolean hasStack = data.getCharacter().hasActiveStackForm();
        if (!hasRegular && !hasStack) return;

        if (hasRegular) {
            List<String> required = RequiredEffectRegistry.getRequiredEffects(
                    data.getCharacter().getActiveFormGroup(),
                    data.getCharacter().getActiveForm()
            );
            // Compared case-insensitively because the registry keeps ids exactly as written in the
            // JSON, while the registry key string is lowercase; a bare id means "minecraft".
            if (containsIgnoreCase(required, lostEffectId)) {
                // Only the lost id is tested, not the form's other required effects; those are
                // left to the periodic poll.
                revertRegularForm(player, data);
            }
        }
        if (hasStack) {
            List<String> required = RequiredEffectRegistry.getRequiredEffects(
                    data.getCharacter().getActiveStackFormGroup(),
                    data.getCharacter().getActiveStackForm()
            );
            if (containsIgnoreCase(required, lostEffectId)) {
                revertStackForm(player, data);
            }
        }
    }

    private static void checkRegularFormEffect(ServerPlayer player, StatsData data) {
        List<String> required = RequiredEffectRegistry.getRequiredEffects(
                data.getCharacter().getActiveFormGroup(),
                data.getCharacter().getActiveForm()
        );
        // A form with no config entry gets an empty list and is never reverted by the poll.
        if (required.isEmpty()) return;
        if (isMissingAnyEffect(player, required)) {
            revertRegularForm(player, data);
        }
    }

    private static void checkStackFormEffect(ServerPlayer player, StatsData data) {
        List<String> required = RequiredEffectRegistry.getRequiredEffects(
                data.getCharacter().getActiveStackFormGroup(),
                data.getCharacter().getActiveStackForm()
        );
        if (required.isEmpty()) return;
        if (isMissingAnyEffect(player, required)) {
            revertStackForm(player, data);
        }
    }

    /**
     * Returns true at the first required id that is either unresolvable or fails m_21023_, so one
     * missing effect out of several is enough to revert.
     */
    private static boolean isMissingAnyEffect(ServerPlayer player, List<String> requiredEffectIds) {
        for (String effectIdString : requiredEffectIds) {
            MobEffect effect = resolveEffect(effectIdString);
            // An id that does not parse or is not registered resolves to null and counts as
            // missing, so a form listing it is reverted at the first poll while it is active.
            if (effect == null || !player.m_21023_(effect)) {
                return true;
            }
        }
        return false;
    }

    private static void revertRegularForm(ServerPlayer player, StatsData data) {
        data.getCharacter().clearActiveForm(player);
        notifyPlayer(player);
    }

    private static void revertStackForm(ServerPlayer player, StatsData data) {
        data.getCharacter().clearActiveStackForm(player);
        notifyPlayer(player);
    }

    /**
     * The same text is sent for regular and stack reverts and does not name the form or the
     * effect.
     */
    private static void notifyPlayer(ServerPlayer player) {
        player.m_5661_(
                Component.m_237113_("Your form becomes unstable without the required effect, and you revert to your base form."),
                true
        );
    }

    private static boolean containsIgnoreCase(List<String> list, String value) {
        for (String entry : list) {
            // Example: the entry "Regeneration" has no colon, becomes "minecraft:Regeneration",
            // and equals "minecraft:regeneration" ignoring case, while an entry "mymod:Aura" is
            // compared as written.
            String id = entry.indexOf(':') < 0 ? "minecraft:" + entry : entry;
            if (id.equalsIgnoreCase(value)) return true;
        }
        return false;
    }

    /**
     * Turns a config string into a registered effect and returns null instead of throwing; a bare
     * id parses with the default minecraft namespace, and any RuntimeException from parsing is
     * swallowed.
     */
    private static MobEffect resolveEffect(String effectIdString) {
        try {
            ResourceLocation loc = ResourceLocation.parse(effectIdString);
            if (ForgeRegistries.MOB_EFFECTS.containsKey(loc)) {
                return ForgeRegistries.MOB_EFFECTS.getValue(loc);
            }
        } catch (RuntimeException ignored) {
        }
        return null;
    }
}
