// Stand-in for Minecraft 1.20.1's chat component: a literal text only.
package net.minecraft.network.chat;

public record Component(String text) {

    /** Component.literal */
    public static Component m_237113_(String text) {
        return new Component(text);
    }

    public String getString() {
        return text;
    }
}
