// Stand-in for Minecraft's ChannelAccess, written for this project: the live channels. Tasks given to a
// handle run at once on the caller's thread.
package net.minecraft.client.sounds;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Consumer;

import com.mojang.blaze3d.audio.Channel;

public class ChannelAccess {
    private final Set<ChannelHandle> channels = new LinkedHashSet<>();

    public ChannelHandle createHandle() {
        ChannelHandle handle = new ChannelHandle(new Channel());
        channels.add(handle);
        return handle;
    }

    /** Pulls one tick of audio on every channel and releases the channels that stopped. */
    public void scheduleTick() {
        Iterator<ChannelHandle> iterator = channels.iterator();
        while (iterator.hasNext()) {
            ChannelHandle handle = iterator.next();
            handle.channel.updateStream();
            if (handle.channel.stopped()) {
                handle.release();
                iterator.remove();
            }
        }
    }

    public void clear() {
        channels.forEach(handle -> {
            handle.channel.stop();
            handle.release();
        });
        channels.clear();
    }

    public class ChannelHandle {
        private final Channel channel;
        private boolean stopped;

        ChannelHandle(Channel channel) {
            this.channel = channel;
        }

        public boolean isStopped() {
            return stopped;
        }

        public void execute(Consumer<Channel> task) {
            task.accept(channel);
        }

        public Channel channel() {
            return channel;
        }

        void release() {
            stopped = true;
        }
    }
}
