// Stand-in for GSYVideoPlayer's CacheFactory: which cache manager class the players use.
package cache;

public final class PluginRegistry {
    private static Class<?> cacheManager;

    private PluginRegistry() {
    }

    public static void register(Class<?> managerClass) {
        cacheManager = managerClass;
    }
}
