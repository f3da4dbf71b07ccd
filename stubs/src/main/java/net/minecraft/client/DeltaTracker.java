// Stand-in for Minecraft's DeltaTracker, written for this project.
package net.minecraft.client;

public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);

    class Timer implements DeltaTracker {
        private float partialTick;

        public void setPartialTick(float partialTick) {
            this.partialTick = partialTick;
        }

        @Override
        public float getGameTimeDeltaPartialTick(boolean runsNormally) {
            // Ignores runsNormally and returns what setPartialTick stored; Minecraft's timer picks
            // a running or paused value by it.
            return partialTick;
        }
    }
}
