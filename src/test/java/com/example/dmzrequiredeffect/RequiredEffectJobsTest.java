/*
 * Loads the mod once, then drives one player through a freshly started server per test to check
 * that a form or stack form needing mob effects is refused without them and reverted once they are
 * gone. Form files are written into a class-wide temporary game directory before the mod loads and
 * rewritten before every server start, since a start rereads them. The saiyan and kaioken groups
 * are defined in FormConfig after the mod-start snapshot, and their order decides which form a
 * transform or descent targets. JUnit makes a new instance per test, so each test gets its own
 * player, StatsData and selected groups.
 */
package com.example.dmzrequiredeffect;

import static com.example.dmzrequiredeffect.RequiredEffectRegistry.getRequiredEffects;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dragonminez.common.config.FormConfig;
import com.dragonminez.common.network.C2S.ExecuteActionC2S;
import com.dragonminez.common.stats.CharacterData;
import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.StatsProvider;
import com.dragonminez.server.events.players.actionmode.FormModeHandler;
import com.dragonminez.server.events.players.actionmode.StackFormModeHandler;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each job of the mod, loaded from target/classes by the stand-in host as Forge would load it. */
class RequiredEffectJobsTest {

    /**
     * Shown on the action bar each time a transform or descent is refused for a missing effect,
     * once per slot refused.
     */
    private static final String REFUSED = "[action bar] You do not meet the requirements to enter this form.";
    /**
     * Shown once for each slot reverted, whether the cause is removal, expiry or the periodic
     * poll.
     */
    private static final String UNSTABLE =
            "[action bar] Your form becomes unstable without the required effect, and you revert to your base form.";

    /**
     * Static, so one directory is shared by every test of the class and exists before loadMod
     * runs.
     */
    @TempDir
    static Path gameDir;
    private static List<List<String>> tableAtModStart;

    private final ServerPlayer player = new ServerPlayer();
    private final StatsData data = StatsProvider.get(StatsCapability.INSTANCE, player).orElseThrow();
    private final CharacterData character = data.getCharacter();
    private MinecraftServer server;

    @BeforeAll
    static void loadMod() throws Exception {
        FMLPaths.gameDir = gameDir;
        writeFormFiles();
        ModLoader.load(Path.of("target/classes"));
        // Taken straight after loading, before any server has started, so
        // modStartLoadsGlobalAndRaceFormFiles sees only what loading the mod read.
        tableAtModStart = List.of(getRequiredEffects("saiyan", "ssj"), getRequiredEffects("kaioken", "x2"));
        // A transform targets the form after the active one: from base, indexOf gives -1, plus one
        // is index 0, so saiyan targets ssj and kaioken targets x2; from ssj it targets ssj2.
        FormConfig.defineGroup("saiyan", List.of("ssj", "ssj2"));
        FormConfig.defineGroup("kaioken", List.of("x2", "x3"));
    }

    /** ssj needs strength, ssj2 strength and an effect no registry has; stack form x2 needs regeneration (a bare id). */
    private static void writeFormFiles() throws IOException {
        RequiredEffectRegistryTest.write(FMLPaths.CONFIGDIR.get(), "forms/saiyan.json", "{'groupName':'saiyan','forms':{"
                + "'ssj':{'requiredEffect':['minecraft:strength']},"
                + "'ssj2':{'requiredEffect':['minecraft:strength','dmz:missing']}}}");
        // The kaioken file sits under races/saiyan/forms, so the table must be built from both the
        // global forms folder and a race's forms folder.
        RequiredEffectRegistryTest.write(FMLPaths.CONFIGDIR.get(), "races/saiyan/forms/kaioken.json",
                "{'groupName':'kaioken','forms':{'x2':{'requiredEffect':['regeneration']}}}");
    }

    @BeforeEach
    void startServer() throws IOException {
        // Rewritten before every start because serverStartReloadsEditedFormFiles overwrites
        // saiyan.json in the shared directory; without this, later tests would run against its
        // speed-only ssj.
        writeFormFiles();
        restartServer();
        // Selected groups decide where a transform from base goes; the character is new for each
        // test, so they are set every time.
        character.forms.selectedGroup = "saiyan";
        character.stackForms.selectedGroup = "kaioken";
    }

    @AfterEach
    void stopServer() {
        server.stop();
    }

    private void restartServer() {
        // A second start within one test stops the running server first, so its stopped hook fires
        // before the new start rereads the form files.
        if (server != null) server.stop();
        server = new MinecraftServer();
        // The same player object joins each new server, keeping its effects and forms across a
        // restart; being in the player list is what makes server ticks count its effects down.
        server.m_6846_().m_11314_().add(player);
        server.start();
    }

    private static MobEffect effect(String id) {
        // Ids without a namespace, such as strength, parse into the minecraft namespace.
        return ForgeRegistries.MOB_EFFECTS.getValue(ResourceLocation.parse(id));
    }

    private void give(String id, int ticks) {
        // Duration is in ticks and drops by one per server tick; adding an effect already active
        // replaces its instance.
        player.addEffect(new MobEffectInstance(effect(id), ticks));
    }

    /** What ssj and x2 need. */
    private void giveRequiredEffects() {
        // 1000 ticks outlasts the longest run of ticks in these tests, 100, so neither effect can
        // expire mid-test.
        give("strength", 1000);
        give("regeneration", 1000);
    }

    private List<String> forms() {
        return List.of(character.getActiveForm(), character.getActiveStackForm());
    }

    private void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server.tick();
    }

    @Test
    void modStartLoadsGlobalAndRaceFormFiles() {
        // One entry comes from the global forms file and one from the race file; regeneration
        // stays bare, as written, rather than gaining a namespace.
        assertEquals(List.of(List.of("minecraft:strength"), List.of("regeneration")), tableAtModStart);
    }

    @Test
    void serverStartReloadsEditedFormFiles() throws IOException {
        // Edited while the server runs; the table read at the previous start stays in use until
        // the restart below.
        RequiredEffectRegistryTest.write(FMLPaths.CONFIGDIR.get(), "forms/saiyan.json",
                "{'groupName':'saiyan','forms':{'ssj':{'requiredEffect':['minecraft:speed']}}}");
        restartServer();

        assertEquals(List.of("minecraft:speed"), getRequiredEffects("saiyan", "ssj"));
        // ssj2 is absent from the new file and now has no requirement, so a reload replaces the
        // table rather than merging into it.
        assertEquals(List.of(), getRequiredEffects("saiyan", "ssj2"));
    }

    @Test
    void removedOrExpiredRequiredEffectRevertsTheFormAtOnce() {
        // No form needs speed, so removing it below must leave both forms alone.
        give("speed", 1000);
        give("strength", 1000);
        // Regeneration starts at 20 ticks and falls to 0 on the 20th tick, which is when it
        // expires.
        give("regeneration", 20);
        // Both transforms pass: strength covers ssj and regeneration covers x2.
        ExecuteActionC2S.instantTransformForm(player, data);
        ExecuteActionC2S.instantTransformStackForm(player, data);

        player.removeEffect(effect("speed"));
        assertEquals(List.of("ssj", "x2"), forms());
        assertEquals(List.of(), player.messages);

        // Removing strength reverts ssj at once, without waiting for a tick, while x2 keeps
        // running on regeneration.
        player.removeEffect(effect("strength"));
        assertEquals(List.of("", "x2"), forms());
        assertEquals(List.of(UNSTABLE), player.messages);

        // After 20 ticks regeneration expires and x2 reverts; 20 is well short of the 100-tick
        // poll, so the expiry itself causes this.
        tick(20);
        assertEquals(List.of("", ""), forms());
        assertEquals(List.of(UNSTABLE, UNSTABLE), player.messages);
    }

    @Test
    void pollRevertsFormsMissingAnEffectAtTheHundredthTick() {
        give("strength", 1000);
        // Forms are set directly, skipping the transform check, so only the periodic poll can
        // notice that ssj2 lacks its unregistered effect and x2 lacks regeneration.
        character.forms.form = "ssj2";
        character.forms.group = "saiyan";
        character.stackForms.form = "x2";
        character.stackForms.group = "kaioken";

        // 99 ticks leave both forms in place; the 100th reverts both and shows one unstable
        // message per slot.
        tick(99);
        assertEquals(List.of("ssj2", "x2"), forms());
        tick(1);
        assertEquals(List.of("", ""), forms());
        assertEquals(List.of(UNSTABLE, UNSTABLE), player.messages);
    }

    @Test
    void networkTransformNeedsEveryRequiredEffect() {
        // With no effects both transforms are refused, the slots stay in base form and each
        // refusal shows one message.
        assertFalse(ExecuteActionC2S.instantTransformForm(player, data));
        assertFalse(ExecuteActionC2S.instantTransformStackForm(player, data));
        assertEquals(List.of("", ""), forms());
        assertEquals(List.of(REFUSED, REFUSED), player.messages);

        giveRequiredEffects();
        assertTrue(ExecuteActionC2S.instantTransformForm(player, data));
        assertTrue(ExecuteActionC2S.instantTransformStackForm(player, data));
        assertEquals(List.of("ssj", "x2"), forms());

        // From ssj the next form is ssj2; strength is present, but its other effect is not
        // registered, so the transform fails with a message naming that id and ssj is kept.
        assertFalse(ExecuteActionC2S.instantTransformForm(player, data));
        assertEquals("ssj", character.getActiveForm());
        assertEquals("[action bar] This form requires an effect that could not be found: dmz:missing",
                player.messages.get(player.messages.size() - 1));
    }

    @Test
    void descentIntoAFormMissingItsEffectIsCancelled() {
        // The form slot descends by group order, the stack slot through its previous-form record.
        character.forms.form = "ssj2";
        // The form slot has no previous record, so it descends by group order from ssj2 to ssj,
        // which needs strength.
        character.forms.group = "saiyan";
        character.stackForms.form = "x3";
        character.stackForms.group = "kaioken";
        // The record sends the stack slot back to x2, which needs regeneration, even though x3
        // itself has no requirement.
        character.stackForms.hasPreviousRecord = true;
        character.stackForms.previousForm = "x2";
        character.stackForms.previousGroup = "kaioken";

        ExecuteActionC2S.descendForm(player, data);
        ExecuteActionC2S.descendStackForm(player, data);
        assertEquals(List.of("ssj2", "x3"), forms());
        assertEquals(List.of(REFUSED, REFUSED), player.messages);

        // With both effects the descents go through: ssj by group order, x2 through the record.
        giveRequiredEffects();
        ExecuteActionC2S.descendForm(player, data);
        ExecuteActionC2S.descendStackForm(player, data);
        assertEquals(List.of("ssj", "x2"), forms());
    }

    @Test
    void formModeTransformNeedsTheRequiredEffect() {
        // Form mode goes through the handlers rather than the network calls, with the same refusal
        // message and the same result once the effects are present.
        FormModeHandler.attemptTransform(player, data);
        StackFormModeHandler.attemptTransform(player, data);
        assertEquals(List.of("", ""), forms());
        assertEquals(List.of(REFUSED, REFUSED), player.messages);

        giveRequiredEffects();
        FormModeHandler.attemptTransform(player, data);
        StackFormModeHandler.attemptTransform(player, data);
        assertEquals(List.of("ssj", "x2"), forms());
    }
}
