// Stand-in for DragonMineZ's form-mode handler: a transform asked for through form mode.
package com.dragonminez.server.events.players.actionmode;

import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.util.TransformationsHelper;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.ModLoader;

public final class FormModeHandler {

    private FormModeHandler() {}

    public static void attemptTransform(ServerPlayer player, StatsData data) {
        if (ModLoader.head(FormModeHandler.class, "attemptTransform", player, data) != null) return;
        TransformationsHelper.transform(data.getCharacter().forms);
    }
}
