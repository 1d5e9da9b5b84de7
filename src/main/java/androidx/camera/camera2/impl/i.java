/*
 * Releases an object according to its type: an AutoCloseable is closed, an ExecutorService is shut
 * down, a TypedArray is recycled, and anything else goes to p_2.a.
 */
package androidx.camera.camera2.impl;

import android.content.res.TypedArray;

import java.util.concurrent.ExecutorService;

public abstract class i {
  public static void a(Object obj) {
    try {
      if (obj instanceof AutoCloseable) {
        ((AutoCloseable) obj).close();
      } else if (obj instanceof ExecutorService) {
        ExecutorServiceCloser.close((ExecutorService) obj);
      } else if (obj instanceof TypedArray) {
        ((TypedArray) obj).recycle();
      } else {
        p_2.a(obj);
      }
    } catch (Throwable e) {
      // Any failure, including checked exceptions from close, propagates unwrapped.
      throw sneakyThrow(e);
    }
  }

  // Rethrows any throwable, checked or not, without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
