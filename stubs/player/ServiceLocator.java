// Stand-in for GSYVideoPlayer's PlayerFactory: which player manager class the video managers use.
package player;

public final class ServiceLocator {
    private static Class<?> playerManager;

    private ServiceLocator() {
    }

    public static void register(Class<?> managerClass) {
        playerManager = managerClass;
    }
}
