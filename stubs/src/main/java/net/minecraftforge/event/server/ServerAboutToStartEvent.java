// Stand-in for Forge's event posted as a server starts.
package net.minecraftforge.event.server;

/**
 * Carries no server, unlike Forge's event with getServer().
 */
public class ServerAboutToStartEvent {
}
