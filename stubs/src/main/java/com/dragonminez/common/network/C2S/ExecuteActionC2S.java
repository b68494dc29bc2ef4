// Stand-in for DragonMineZ's action packet handler: the form changes a client's key packets ask for.
package com.dragonminez.common.network.C2S;

import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.util.TransformationsHelper;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.ModLoader;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

public final class ExecuteActionC2S {

    private ExecuteActionC2S() {}

    public static boolean instantTransformForm(ServerPlayer player, StatsData data) {
        CallbackInfo hook = ModLoader.head(ExecuteActionC2S.class, "instantTransformForm", player, data);
        return hook != null ? (Boolean) ((CallbackInfoReturnable<?>) hook).getReturnValue()
                : TransformationsHelper.transform(data.getCharacter().forms);
    }

    public static boolean instantTransformStackForm(ServerPlayer player, StatsData data) {
        CallbackInfo hook = ModLoader.head(ExecuteActionC2S.class, "instantTransformStackForm", player, data);
        return hook != null ? (Boolean) ((CallbackInfoReturnable<?>) hook).getReturnValue()
                : TransformationsHelper.transform(data.getCharacter().stackForms);
    }

    public static void descendForm(ServerPlayer player, StatsData data) {
        if (ModLoader.head(ExecuteActionC2S.class, "descendForm", player, data) != null) return;
        TransformationsHelper.descend(data.getCharacter().forms);
    }

    public static void descendStackForm(ServerPlayer player, StatsData data) {
        if (ModLoader.head(ExecuteActionC2S.class, "descendStackForm", player, data) != null) return;
        TransformationsHelper.descend(data.getCharacter().stackForms);
    }
}
