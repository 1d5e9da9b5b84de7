/*
 * A ScrollView whose touch handling can be switched off with the intercepted flag: while it is
 * true the view neither intercepts nor consumes touches. Otherwise each move is compared with the
 * down position to decide whether to take the gesture from its children.
 */
package wm.widget

import logging.Logger
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.SkinCompatScrollView

class ScrollViewIntercepted @JvmOverloads constructor(context: Context, attr: AttributeSet? = null, defStyleAttr: Int = 0) : SkinCompatScrollView(context, attr, defStyleAttr) {

    var intercepted = false
    var lastX = 0f
    /**
     * Set only on ACTION_DOWN, so move deltas are measured from the down point, not from the
     * previous move.
     */
    var lastY = 0f

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (intercepted) {
            return false
        } else {
            val x = ev.x
            val y = ev.y
            val (deltaX, deltaY) = when (ev.action) {
                MotionEvent.ACTION_DOWN -> {
                    lastX = x
                    lastY = y
                    Pair(0f, 0f)
                }
                MotionEvent.ACTION_MOVE -> {
                    Pair(x - lastX, y - lastY)
                }
                else -> {
                    Pair(0f, 0f)
                }
            }

            if (Math.abs(deltaX) > Math.abs(deltaY)) {
                //因为是水平滑动，所以允许父组件滑动 交给Android父组件处理
                return super.onInterceptTouchEvent(ev)
            } else {
                val scaledTouchSlop = ViewConfiguration.get(context).scaledTouchSlop
                // With a down at (0,0) and a move to (10,30), the move is mainly vertical, so its
                // 10-pixel horizontal part is compared with the device's touch slop.
                if (Math.abs(deltaX) > scaledTouchSlop) {
                    //水平位移超过阈值时拦截事件
                    return true
                } else {
                    return super.onInterceptTouchEvent(ev)
                }
            }

        }
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        // Exceptions from the base handling are logged and the event is reported as not consumed.
        try {
            if (intercepted) {
                return false
            } else return super.onTouchEvent(ev)

        } catch (e: Exception) {
            Logger.error(e)
            return false
        }

    }
}
