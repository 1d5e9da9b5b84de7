/*
 * Thread factory that names every thread it makes with the one given name. Each task is wrapped in
 * a PriorityRunnable built with 0 before the JDK default factory creates the thread.
 */
package threading;

import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class NamedThreadFactory implements ThreadFactory {
    public final ThreadFactory defaultFactory = Executors.defaultThreadFactory();
    public final String name;

    public NamedThreadFactory(String name) {
        Objects.requireNonNull(name, "Name must not be null");
        this.name = name;
    }

    @Override
    public final Thread newThread(final Runnable runnable) {
        Runnable wrapped = new PriorityRunnable(runnable, 0);
        Thread result = defaultFactory.newThread(wrapped);
        // This replaces the default factory's own name, so all threads from this factory share one
        // name.
        result.setName(name);
        return result;
    }
}
