// Stand-in for Minecraft's Util, written for this project: the pool for non-critical I/O.
package net.minecraft;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Util {
    private static final ExecutorService NON_CRITICAL_IO = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "IO-Worker");
        thread.setDaemon(true);
        return thread;
    });

    private Util() {
    }

    public static ExecutorService nonCriticalIoPool() {
        return NON_CRITICAL_IO;
    }
}
