// Stand-in for Minecraft's Entity: its level, position and id.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class Entity {
    private final Level level;
    private final UUID uuid = UUID.randomUUID();

    public Entity(Level level) {
        this.level = level;
    }

    public Level level() {
        return level;
    }

    public BlockPos blockPosition() {
        // Always gives 0, 64, 0 here, unlike vanilla, which gives the entity's own block position.
        return new BlockPos(0, 64, 0);
    }

    public UUID getUUID() {
        return uuid;
    }
}
