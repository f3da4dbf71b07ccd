// Stand-in for Minecraft's WeighedSoundEvents, written for this project: the sounds of one event, picked by weight.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public class WeighedSoundEvents implements Weighted<Sound> {
    private final List<Weighted<Sound>> list = new ArrayList<>();
    private final ResourceLocation location;
    private final String subtitle;

    public WeighedSoundEvents(ResourceLocation location, String subtitle) {
        this.location = location;
        this.subtitle = subtitle;
    }

    public void addSound(Weighted<Sound> sound) {
        list.add(sound);
    }

    @Override
    public int getWeight() {
        return list.stream().mapToInt(Weighted::getWeight).sum();
    }

    @Override
    public Sound getSound(RandomSource random) {
        int pick = (int) (random.nextFloat() * getWeight());
        for (Weighted<Sound> entry : list) {
            pick -= entry.getWeight();
            if (pick < 0) {
                return entry.getSound(random);
            }
        }
        // With no entries this throws, and with a total weight of zero it returns the last entry;
        // Minecraft returns its empty sound in both cases.
        return list.get(list.size() - 1).getSound(random);
    }
}
