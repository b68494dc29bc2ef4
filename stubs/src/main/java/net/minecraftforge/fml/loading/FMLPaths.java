// Stand-in for Forge's game paths.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    /**
     * Only CONFIGDIR exists here, unlike Forge's full set of paths.
     */
    CONFIGDIR;

    /** The game folder: the working directory unless the host sets another. */
    public static Path gameDir = Path.of("");

    public Path get() {
        return gameDir.resolve("config");
    }
}
