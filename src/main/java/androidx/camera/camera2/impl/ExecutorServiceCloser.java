/*
 * Shuts down an executor and blocks until it terminates, but leaves the common ForkJoinPool
 * untouched.
 */
package androidx.camera.camera2.impl;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

public abstract class ExecutorServiceCloser {
  public static void close(ExecutorService executorService) {
    boolean interrupted = false;
    if (!(executorService == ForkJoinPool.commonPool())) {
      boolean isTerminated = executorService.isTerminated();
      if (!isTerminated) {
        executorService.shutdown();
        // Waits in one-day slices. The first interrupt escalates to shutdownNow; the thread's
        // interrupt flag is restored afterwards so callers still see it.
        while (!isTerminated) {
          try {
            isTerminated = executorService.awaitTermination(1L, TimeUnit.DAYS);
          } catch (InterruptedException e) {
            if (!interrupted) {
              executorService.shutdownNow();
              interrupted = true;
            }
          }
        }
      }
      if (interrupted) {
        Thread.currentThread().interrupt();
      }
    }
  }
}
