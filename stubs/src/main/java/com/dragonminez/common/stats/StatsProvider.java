// Stand-in for DragonMineZ's stats provider: every server player has one StatsData.
package com.dragonminez.common.stats;

import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;

public final class StatsProvider {

    private static final Map<ServerPlayer, StatsData> DATA = new WeakHashMap<>();

    private StatsProvider() {}

    public static Optional<StatsData> get(StatsCapability capability, ServerPlayer player) {
        return Optional.of(DATA.computeIfAbsent(player, p -> new StatsData()));
    }
}
