// Stand-in for Minecraft's NumericTag, written for this project.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract Number getAsNumber();

    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NumericTag tag && getId() == tag.getId() && getAsNumber().equals(tag.getAsNumber());
    }

    @Override
    public int hashCode() {
        return getAsNumber().hashCode();
    }

    @Override
    public String toString() {
        // Prints a double as 1.0, without Minecraft's SNBT suffix 1.0d.
        return getAsNumber().toString();
    }
}
