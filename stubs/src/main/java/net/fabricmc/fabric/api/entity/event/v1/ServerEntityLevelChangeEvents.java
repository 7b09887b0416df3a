// Stand-in for Fabric API's ServerEntityLevelChangeEvents: only AFTER_PLAYER_CHANGE_LEVEL.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class ServerEntityLevelChangeEvents {
    public static final Event<AfterPlayerChange> AFTER_PLAYER_CHANGE_LEVEL =
            Event.create(l -> (p, o, d) -> l.forEach(x -> x.afterChangeLevel(p, o, d)));

    public interface AfterPlayerChange { void afterChangeLevel(ServerPlayer player, ServerLevel origin, ServerLevel destination); }

    private ServerEntityLevelChangeEvents() {
    }
}
