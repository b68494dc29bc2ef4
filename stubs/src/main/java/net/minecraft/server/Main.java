// Stand-in for the Forge server's start: loads the mod files named on the command line, starts a
// server with one player, and reads console commands that drive the player, one a line.
package net.minecraft.server;

import com.dragonminez.common.config.FormConfig;
import com.dragonminez.common.network.C2S.ExecuteActionC2S;
import com.dragonminez.common.stats.CharacterData;
import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.StatsProvider;
import com.dragonminez.server.events.players.actionmode.FormModeHandler;
import com.dragonminez.server.events.players.actionmode.StackFormModeHandler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.Arrays;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;

public final class Main {

    private static final String USAGE = "usage: forms <group> <form>... | select <group> | selectstack <group>"
            + " | effect <id> <seconds> | clear <id> | transform | stacktransform | descend | stackdescend"
            + " | formmode | stackformmode | tick <n> | restart | stop";

    private Main() {}

    public static void main(String[] args) throws Exception {
        // Mods come from the arguments here; a real Forge server takes options such as nogui and
        // finds mods in its mods folder.
        for (String modFile : args) ModLoader.load(Path.of(modFile));
        ServerPlayer player = new ServerPlayer();
        MinecraftServer server = startWith(player);
        StatsData data = StatsProvider.get(StatsCapability.INSTANCE, player).orElseThrow();
        CharacterData character = data.getCharacter();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            String[] words = line.trim().split("\\s+");
            try {
                // These words are matched by this loop directly rather than through Minecraft's
                // command dispatcher, so none of the game's own commands such as /effect exist
                // here.
                switch (words[0]) {
                    case "forms" -> FormConfig.defineGroup(words[1], Arrays.asList(words).subList(2, words.length));
                    case "select" -> character.forms.selectedGroup = words[1];
                    case "selectstack" -> character.stackForms.selectedGroup = words[1];
                    case "effect" -> {
                        MobEffect effect = effect(words[1]);
                        if (effect == null) System.out.println("The effect registry has no effect " + words[1]);
                        else player.addEffect(new MobEffectInstance(effect, Integer.parseInt(words[2]) * 20));
                    }
                    case "clear" -> player.removeEffect(effect(words[1]));
                    case "transform" -> ExecuteActionC2S.instantTransformForm(player, data);
                    case "stacktransform" -> ExecuteActionC2S.instantTransformStackForm(player, data);
                    case "descend" -> ExecuteActionC2S.descendForm(player, data);
                    case "stackdescend" -> ExecuteActionC2S.descendStackForm(player, data);
                    case "formmode" -> FormModeHandler.attemptTransform(player, data);
                    case "stackformmode" -> StackFormModeHandler.attemptTransform(player, data);
                    case "tick" -> {
                        for (int i = Integer.parseInt(words[1]); i > 0; i--) server.tick();
                    }
                    case "restart" -> {
                        server.stop();
                        server = startWith(player);
                    }
                    default -> System.out.println(USAGE);
                }
            } catch (RuntimeException e) {
                System.out.println(USAGE);
            }
            player.messages.forEach(System.out::println);
            player.messages.clear();
            System.out.println("form=" + shown(character.forms) + " stack=" + shown(character.stackForms) + " effects="
                    + player.getActiveEffects().stream().map(i -> ForgeRegistries.MOB_EFFECTS.getKey(i.m_19544_())).toList());
        }
        server.stop();
    }

    private static MinecraftServer startWith(ServerPlayer player) {
        MinecraftServer server = new MinecraftServer();
        server.m_6846_().m_11314_().add(player);
        server.start();
        return server;
    }

    /** The registered effect of that id, or null. */
    private static MobEffect effect(String id) {
        try {
            return ForgeRegistries.MOB_EFFECTS.getValue(ResourceLocation.parse(id));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String shown(CharacterData.Slot slot) {
        return slot.form.isEmpty() ? "base" : slot.group + ":" + slot.form;
    }
}
