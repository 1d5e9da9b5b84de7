// Stand-in for androidx.activity 1.8's enableEdgeToEdge(): activity 1.8 needs androidx.core 1.9, whose resources
// Debian's aapt (Android 10) can't link, so the build keeps activity 1.2.4 and this one called member.
@file:JvmName("EdgeToEdgeCompat")

package androidx.activity

import android.graphics.Color
import androidx.core.view.WindowCompat

/** Lays the activity's content out behind transparent system bars. */
fun ComponentActivity.enableEdgeToEdge() {
    WindowCompat.setDecorFitsSystemWindows(window, false)
    window.statusBarColor = Color.TRANSPARENT
    window.navigationBarColor = Color.TRANSPARENT
}
