// Stand-in for Minecraft's LivingEntity, written for this project: an entity with health.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private float health = 20.0F;

    public LivingEntity(Level level, float bbHeight, EntityAttachments attachments) {
        super(level, bbHeight, attachments);
    }

    public void setHealth(float health) {
        this.health = health;
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }
}
