// Stand-in for Minecraft 1.20.1's resource id: "namespace:path", the namespace "minecraft" when left out.
package net.minecraft.resources;

public record ResourceLocation(String namespace, String path) {

    public static ResourceLocation parse(String id) {
        int colon = id.indexOf(':');
        ResourceLocation location = colon < 0
                ? new ResourceLocation("minecraft", id)
                : new ResourceLocation(id.substring(0, colon), id.substring(colon + 1));
        // Throws IllegalArgumentException here; Minecraft throws its own
        // ResourceLocationException, also a runtime exception.
        if (!location.namespace.matches("[a-z0-9_.-]+") || !location.path.matches("[a-z0-9_./-]+")) {
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in resource location: " + id);
        }
        return location;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
