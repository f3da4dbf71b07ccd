// Stand-in for Minecraft's EntityAttachments, written for this project: the attachment points of an entity,
// relative to its feet, turned with the entity's view rotation.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.phys.Vec3;

public class EntityAttachments {
    private final Map<EntityAttachment, List<Vec3>> attachments;

    private EntityAttachments(Map<EntityAttachment, List<Vec3>> attachments) {
        this.attachments = attachments;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Null when the entity has no such attachment or no point at that index. */
    public Vec3 getNullable(EntityAttachment attachment, int index, float yRot) {
        List<Vec3> points = attachments.getOrDefault(attachment, List.of());
        if (index < 0 || index >= points.size()) {
            return null;
        }
        return points.get(index).yRot(-yRot * ((float) Math.PI / 180.0F));
    }

    public static class Builder {
        private final Map<EntityAttachment, List<Vec3>> attachments = new EnumMap<>(EntityAttachment.class);

        public Builder attach(EntityAttachment attachment, Vec3 point) {
            attachments.computeIfAbsent(attachment, key -> new ArrayList<>()).add(point);
            return this;
        }

        public EntityAttachments build() {
            return new EntityAttachments(attachments);
        }
    }
}
