// Stand-in for Forge's server lifecycle hooks: which server is running.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerAboutToStartEvent;

public final class ServerLifecycleHooks {

    private static MinecraftServer currentServer;

    private ServerLifecycleHooks() {}

    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    public static void handleServerAboutToStart(MinecraftServer server) {
        currentServer = server;
        MinecraftForge.EVENT_BUS.post(new ServerAboutToStartEvent());
    }

    /**
     * Posts no stopped event here, unlike Forge, which posts ServerStoppedEvent first.
     */
    public static void handleServerStopped(MinecraftServer server) {
        currentServer = null;
    }
}
