// Stand-in for EasyFloat (com.lzf.easyfloat, not served by Maven Central): a draggable floating window over the app.
package com.lzf.easyfloat

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import com.lzf.easyfloat.enums.ShowPattern
import com.lzf.easyfloat.enums.SidePattern
import com.lzf.easyfloat.interfaces.FloatCallbacks
import com.lzf.easyfloat.interfaces.OnFloatAnimator
import kotlin.math.abs

object EasyFloat {
    private const val DEFAULT_TAG = "default"
    private val windows = HashMap<String, FloatWindow>()

    @JvmStatic
    fun with(activity: Activity): Builder = Builder(activity)

    /** Removes the window of [tag] (the untagged window when null), playing its exit animation. */
    @JvmStatic
    @JvmOverloads
    fun dismiss(tag: String? = null) {
        windows.remove(tag ?: DEFAULT_TAG)?.dismiss()
    }

    fun interface OnInvokeView {
        fun invoke(view: View)
    }

    class Builder internal constructor(internal val activity: Activity) {
        internal var layoutId = 0
        internal var layoutView: View? = null
        internal var invokeView: OnInvokeView? = null
        internal var tag: String? = null
        internal var showPattern = ShowPattern.CURRENT_ACTIVITY
        internal var sidePattern = SidePattern.DEFAULT
        internal var immersionStatusBar = false
        internal var dragEnable = true
        internal var locationX = 0
        internal var locationY = 0
        internal var gravity = 0
        internal var offsetX = 0
        internal var offsetY = 0
        internal var layoutChangedGravity = Gravity.START or Gravity.TOP
        internal var widthMatch = false
        internal var heightMatch = false
        internal var animator: OnFloatAnimator? = null
        internal val callbacks = FloatCallbacks()

        @JvmOverloads
        fun setLayout(layoutId: Int, invokeView: OnInvokeView? = null) = apply {
            this.layoutId = layoutId
            this.invokeView = invokeView
        }

        @JvmOverloads
        fun setLayout(view: View, invokeView: OnInvokeView? = null) = apply {
            this.layoutView = view
            this.invokeView = invokeView
        }

        fun setTag(tag: String?) = apply { this.tag = tag }
        fun setShowPattern(pattern: ShowPattern) = apply { showPattern = pattern }
        fun setSidePattern(pattern: SidePattern) = apply { sidePattern = pattern }
        fun setImmersionStatusBar(immersion: Boolean) = apply { immersionStatusBar = immersion }
        fun setDragEnable(enable: Boolean) = apply { dragEnable = enable }
        fun setLocation(x: Int, y: Int) = apply {
            locationX = x
            locationY = y
        }

        @JvmOverloads
        fun setGravity(gravity: Int, offsetX: Int = 0, offsetY: Int = 0) = apply {
            this.gravity = gravity
            this.offsetX = offsetX
            this.offsetY = offsetY
        }

        fun setLayoutChangedGravity(gravity: Int) = apply { layoutChangedGravity = gravity }
        fun setMatchParent(widthMatch: Boolean = false, heightMatch: Boolean = false) = apply {
            this.widthMatch = widthMatch
            this.heightMatch = heightMatch
        }

        fun setAnimator(animator: OnFloatAnimator?) = apply { this.animator = animator }
        fun registerCallback(builder: FloatCallbacks.Builder.() -> Unit) = apply { callbacks.builder.builder() }

        fun show() {
            val key = tag ?: DEFAULT_TAG
            val result = callbacks.builder.createdResult
            if (windows.containsKey(key)) {
                result?.invoke(false, "Tag exception. You need to set different EasyFloat tag.", null)
                return
            }
            if (layoutId == 0 && layoutView == null) {
                result?.invoke(false, "No layout exception. You need to set up the layout file.", null)
                return
            }
            // Without the overlay permission, an all-time window falls back here to an ordinary
            // window of this activity, while EasyFloat itself asks the user for the permission.
            val overlay = showPattern == ShowPattern.ALL_TIME &&
                (Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(activity))
            val window = FloatWindow(this, overlay)
            try {
                window.create()
            } catch (e: RuntimeException) {
                result?.invoke(false, e.message, null)
                return
            }
            windows[key] = window
        }
    }

    internal class FloatWindow(private val config: Builder, overlay: Boolean) {
        private val context: Context = if (overlay) config.activity.applicationContext else config.activity
        private val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        private val params = WindowManager.LayoutParams().apply {
            type = if (overlay) {
                if (Build.VERSION.SDK_INT >= 26) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                else @Suppress("DEPRECATION") WindowManager.LayoutParams.TYPE_PHONE
            } else WindowManager.LayoutParams.TYPE_APPLICATION
            format = PixelFormat.RGBA_8888
            gravity = Gravity.START or Gravity.TOP
            flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                (if (config.immersionStatusBar) WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS else 0)
            width = if (config.widthMatch) WindowManager.LayoutParams.MATCH_PARENT else WindowManager.LayoutParams.WRAP_CONTENT
            height = if (config.heightMatch) WindowManager.LayoutParams.MATCH_PARENT else WindowManager.LayoutParams.WRAP_CONTENT
            x = config.locationX
            y = config.locationY
        }
        private lateinit var root: DragFrame

        fun create() {
            root = DragFrame(context)
            val content = config.layoutView
                ?: LayoutInflater.from(context).inflate(config.layoutId, root, false)
            (content.parent as? ViewGroup)?.removeView(content)
            root.addView(content)
            windowManager.addView(root, params)
            config.invokeView?.invoke(content)
            root.addOnLayoutChangeListener { _, l, t, r, b, ol, ot, or, ob ->
                if (or - ol == 0 && ob - ot == 0) {
                    placeByGravity()
                } else {
                    keepLayoutChangedGravity(r - l - (or - ol), b - t - (ob - ot))
                }
            }
            config.animator?.enterAnim(root)?.start()
            config.callbacks.builder.createdResult?.invoke(true, null, content)
            config.callbacks.builder.showView?.invoke(content)
        }

        private fun screenWidth() = context.resources.displayMetrics.widthPixels
        private fun screenHeight() = context.resources.displayMetrics.heightPixels

        /** First layout: the window goes where the gravity and its offsets put it. */
        private fun placeByGravity() {
            if (config.gravity == 0) return
            val w = root.width
            val h = root.height
            params.x = when (Gravity.getAbsoluteGravity(config.gravity, root.layoutDirection) and Gravity.HORIZONTAL_GRAVITY_MASK) {
                Gravity.RIGHT -> screenWidth() - w
                Gravity.CENTER_HORIZONTAL -> (screenWidth() - w) / 2
                else -> 0
            } + config.offsetX
            params.y = when (config.gravity and Gravity.VERTICAL_GRAVITY_MASK) {
                Gravity.BOTTOM -> screenHeight() - h
                Gravity.CENTER_VERTICAL -> (screenHeight() - h) / 2
                else -> 0
            } + config.offsetY
            update()
        }

        /** A change of size keeps the edge named by the layout-changed gravity in place. */
        private fun keepLayoutChangedGravity(dw: Int, dh: Int) {
            val g = Gravity.getAbsoluteGravity(config.layoutChangedGravity, root.layoutDirection)
            when (g and Gravity.HORIZONTAL_GRAVITY_MASK) {
                Gravity.RIGHT -> params.x -= dw
                Gravity.CENTER_HORIZONTAL -> params.x -= dw / 2
            }
            when (g and Gravity.VERTICAL_GRAVITY_MASK) {
                Gravity.BOTTOM -> params.y -= dh
                Gravity.CENTER_VERTICAL -> params.y -= dh / 2
            }
            if (dw != 0 || dh != 0) update()
        }

        private fun update() {
            if (root.isAttachedToWindow) windowManager.updateViewLayout(root, params)
        }

        fun dismiss() {
            val exit = config.animator?.exitAnim(root)
            val remove = {
                if (root.isAttachedToWindow) windowManager.removeView(root)
                config.callbacks.builder.dismissView?.invoke()
            }
            if (exit == null) {
                remove()
            } else {
                exit.addListener(object : android.animation.AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: android.animation.Animator) {
                        remove()
                    }
                })
                exit.start()
            }
        }

        /** Takes the touch away from the children once it turns into a drag. */
        @SuppressLint("ViewConstructor")
        inner class DragFrame(context: Context) : FrameLayout(context) {
            private val slop = ViewConfiguration.get(context).scaledTouchSlop
            private var downX = 0f
            private var downY = 0f
            private var startX = 0
            private var startY = 0
            private var dragging = false

            override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
                track(event)
                return dragging
            }

            @SuppressLint("ClickableViewAccessibility")
            override fun onTouchEvent(event: MotionEvent): Boolean {
                track(event)
                return true
            }

            private fun track(event: MotionEvent) {
                config.callbacks.builder.touchEventView?.invoke(this, event)
                if (!config.dragEnable) return
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        downX = event.rawX
                        downY = event.rawY
                        startX = params.x
                        startY = params.y
                        dragging = false
                    }
                    MotionEvent.ACTION_MOVE -> {
                        val dx = event.rawX - downX
                        val dy = event.rawY - downY
                        if (!dragging && (abs(dx) > slop || abs(dy) > slop)) dragging = true
                        if (dragging) {
                            params.x = startX + dx.toInt()
                            params.y = (startY + dy.toInt()).coerceIn(0, maxOf(0, screenHeight() - height))
                            update()
                            config.callbacks.builder.dragView?.invoke(this, event)
                        }
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        if (dragging) {
                            if (config.sidePattern == SidePattern.RESULT_HORIZONTAL) {
                                params.x = if (params.x + width / 2 < screenWidth() / 2) 0 else screenWidth() - width
                                update()
                            }
                            config.callbacks.builder.dragEndView?.invoke(this)
                        }
                        dragging = false
                    }
                }
            }
        }
    }
}
