// Stand-in for Minecraft's Entity, written for this project: id, UUID, a position that is interpolated
// between the last tick and this one, size, attachments, motion and removal.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final Level level;
    private final int id = ENTITY_COUNTER.incrementAndGet();
    private final float bbHeight;
    private final EntityAttachments attachments;
    private final UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO;
    private Vec3 oldPosition = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private RemovalReason removalReason;

    public Entity(Level level, float bbHeight, EntityAttachments attachments) {
        this.level = level;
        this.bbHeight = bbHeight;
        this.attachments = attachments;
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public RegistryAccess registryAccess() {
        return level.registryAccess();
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    /** Called at the start of each tick: the position the next frames interpolate from. */
    public void setOldPosAndRot() {
        // Only the position is saved here; Minecraft's Entity also saves the previous rotations.
        oldPosition = position;
    }

    public Vec3 getPosition(float partialTick) {
        return new Vec3(lerp(partialTick, oldPosition.x, position.x), lerp(partialTick, oldPosition.y, position.y),
                lerp(partialTick, oldPosition.z, position.z));
    }

    public Vec3 getEyePosition(float partialTick) {
        return getPosition(partialTick).add(0.0, bbHeight * 0.85F, 0.0);
    }

    public float getBbHeight() {
        return bbHeight;
    }

    public EntityAttachments getAttachments() {
        return attachments;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getViewYRot(float partialTick) {
        // The partial tick is ignored, unlike Minecraft's Entity, which interpolates from the
        // previous tick's yaw when it is below 1.
        return yRot;
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public void remove(RemovalReason reason) {
        if (removalReason == null) {
            removalReason = reason;
        }
    }

    public void kill() {
        remove(RemovalReason.KILLED);
    }

    public RemovalReason getRemovalReason() {
        return removalReason;
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    private static double lerp(float delta, double start, double end) {
        return start + delta * (end - start);
    }

    public enum RemovalReason {
        KILLED,
        DISCARDED,
        UNLOADED_TO_CHUNK,
        UNLOADED_WITH_PLAYER,
        CHANGED_DIMENSION
    }
}
