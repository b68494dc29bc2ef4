// Stand-in for Minecraft 1.20.1's server-side player: keeps the messages it was shown instead of sending them.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

public class ServerPlayer extends LivingEntity {

    /** Each message shown, as "[action bar] text" or "[chat] text". */
    public final List<String> messages = new ArrayList<>();

    /** displayClientMessage */
    public void m_5661_(Component message, boolean actionBar) {
        messages.add((actionBar ? "[action bar] " : "[chat] ") + message.getString());
    }
}
