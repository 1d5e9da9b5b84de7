package debug

/**
 * Switch for the debug-only behaviour of the app; WmApp turns it off when it attaches.
 */
object DebugConfig {
    @Volatile
    private var enabled: Boolean = false

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }
}
