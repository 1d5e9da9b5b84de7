// Stand-in for WebRTC's signalling thread (org.webrtc): the callbacks of every peer connection run in order on it.
package org.webrtc;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

final class Signaling {
    private static final ScheduledExecutorService THREAD = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "webrtc-signaling");
        t.setDaemon(true);
        return t;
    });

    private Signaling() {
    }

    static void post(Runnable r) {
        THREAD.execute(guard(r));
    }

    static void postDelayed(Runnable r, long delayMs) {
        THREAD.schedule(guard(r), delayMs, TimeUnit.MILLISECONDS);
    }

    private static Runnable guard(Runnable r) {
        return () -> {
            try {
                r.run();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        };
    }
}
