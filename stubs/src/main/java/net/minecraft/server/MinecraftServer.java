// Stand-in for Minecraft 1.20.1's server: starts, ticks its online players and stops; no world.
package net.minecraft.server;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

public class MinecraftServer {

    private final PlayerList playerList = new PlayerList();
    private int tickCount;

    /** getTickCount */
    public int m_129921_() {
        return tickCount;
    }

    /** getPlayerList */
    public PlayerList m_6846_() {
        return playerList;
    }

    /**
     * Forge also runs the starting and started hooks, and stopping before stopped; this stub skips
     * those.
     */
    public void start() {
        ServerLifecycleHooks.handleServerAboutToStart(this);
    }

    public void stop() {
        ServerLifecycleHooks.handleServerStopped(this);
    }

    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        playerList.m_11314_().forEach(ServerPlayer::tickEffects);
        tickCount++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
    }
}
