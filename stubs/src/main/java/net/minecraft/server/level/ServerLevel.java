// Stand-in for Minecraft's ServerLevel: the server side level and its online players.
package net.minecraft.server.level;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();

    public ServerLevel() {
        super(false);
    }

    public List<ServerPlayer> players() {
        return players;
    }
}
