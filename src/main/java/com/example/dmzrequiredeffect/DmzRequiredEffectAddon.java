/*
 * Loads the required-effect table from Forge's config directory once when the mod is constructed
 * and again each time a server is about to start, so edits to the form JSON files apply at the
 * next server start.
 */
package com.example.dmzrequiredeffect;

import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;

@Mod(DmzRequiredEffectAddon.MODID)
public class DmzRequiredEffectAddon {

    public static final String MODID = "dmzrequiredeffect";

    public DmzRequiredEffectAddon() {
        RequiredEffectRegistry.reload(FMLPaths.CONFIGDIR.get());
    }

    @Mod.EventBusSubscriber(modid = MODID)
    public static class ReloadListener {
        @SubscribeEvent
        public static void onServerAboutToStart(ServerAboutToStartEvent event) {
            RequiredEffectRegistry.reload(FMLPaths.CONFIGDIR.get());
        }
    }
}
