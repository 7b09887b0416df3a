// Stand-in for Minecraft's Entity: identity, level and position.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.Level;

public abstract class Entity {
    private final UUID uuid;
    protected Level level;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;

    protected Entity(UUID uuid, Level level) {
        this.uuid = uuid;
        this.level = level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Level level() {
        return level;
    }

    public RegistryAccess registryAccess() {
        return level.registryAccess();
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    /**
     * Only stores the coordinates, unlike Minecraft's Entity, which also moves its bounding box to
     * the new position.
     */
    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setRot(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }
}
