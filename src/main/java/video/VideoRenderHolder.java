/*
 * Holds one object of type a_2 in renderView and gives the player a null-checked front to it.
 * initRenderView creates that object with a factory chosen by RenderSettings.getRenderType().
 * Until then every getter returns 0 or null and every setter does nothing. The static helpers size
 * a view by RenderSettings.getLayoutMode() and center it inside a RelativeLayout or FrameLayout.
 */
package video;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import options.VideoOptions;
import render.RenderFactory;
import render.RenderSettings;
import gl.GLRenderer;

import com.shuyu.gsyvideoplayer.render.view.GSYSurfaceView;
import com.shuyu.gsyvideoplayer.render.view.GSYTextureView;
import com.shuyu.gsyvideoplayer.render.view.GSYVideoGLView;
import com.shuyu.gsyvideoplayer.render.view.a_2;

public class VideoRenderHolder {

    /**
     * Stays null until initRenderView runs. release leaves the field set, so later calls still
     * reach the same object.
     */
    public a_2 renderView;
    /**
     * Returns the height of the view from getRenderView(), which Android reports as 0 until that
     * view has been laid out.
     */
    public int getRenderHeight() {
        if (this.renderView == null) {
            return 0;
        }
        return renderView.getRenderView().getHeight();
    }

    public View getRenderView() {
        if (renderView == null) {
            return null;
        }
        return renderView.getRenderView();
    }

    public int getRenderWidth() {
        if (renderView == null) {
            return 0;
        }
        return renderView.getRenderView().getWidth();
    }

    /**
     * Delegates to the b call of renderView, and returns null when initRenderView has not run.
     */
    public Bitmap getScreenshot() {
        if (renderView == null) {
            return null;
        }
        return renderView.b();
    }

    // render type 1: surface view, 2: GL surface view, otherwise texture view
    public void initRenderView(Context context, ViewGroup parent, int rotate, VideoOptions Options, RenderFactory.Options options, GSYVideoGLView.d filter, float[] mvp, GLRenderer glRenderer, int oritation) {
        // Only the type-2 factory receives filter, mvp, glRenderer and oritation; the other two
        // never see them. Each call replaces renderView without calling c on the previous object.
        if (RenderSettings.getRenderType() == 1) {
            renderView = GSYSurfaceView.a(context, parent, rotate, Options, options);
        } else if (RenderSettings.getRenderType() == 2) {
            renderView = GSYVideoGLView.g(context, parent, rotate, Options, options, filter, mvp, glRenderer, oritation);
        } else {
            renderView = GSYTextureView.a(context, parent, rotate, Options, options);
        }
    }

    public void release() {
        if (renderView != null) {
            renderView.c();
        }

    }

    public void requestRenderLayout() {
        if (renderView != null) {
            renderView.getRenderView().requestLayout();
        }
    }

    public void setEffectFilter(GSYVideoGLView.d filter) {
        if (renderView != null) {
            renderView.setGLEffectFilter(filter);
        }
    }


    public void setRenderMode(int mode) {
        if (renderView != null) {
            renderView.setRenderMode(mode);
        }
    }


    /**
     * The value goes to View.setRotation, which takes degrees.
     */
    public void setRenderRotation(float i) {
        if (renderView != null) {
            renderView.getRenderView().setRotation(i);
        }
    }

    public void setGLRenderer(GLRenderer glRenderer) {
        if (this.renderView != null) {
            this.renderView.setGLRenderer(glRenderer);
        }
    }

    public void setMvpMatrix(float[] mvpMatrix) {
        if (this.renderView != null) {
            this.renderView.setGLMVPMatrix(mvpMatrix);
        }
    }

    /**
     * Layout mode 0 fills the parent in both directions; any other mode wraps the content.
     */
    public static int getLayoutSize() {
        if (RenderSettings.getLayoutMode() != 0) {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * Uses the same size for width and height and centers the view. A parent that is neither a
     * RelativeLayout nor a FrameLayout is left without the view.
     */
    public static void addCenteredView(ViewGroup vg, View view) {
        int layoutSize = getLayoutSize();
        if (vg instanceof RelativeLayout) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(layoutSize, layoutSize);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            vg.addView(view,layoutParams);
        } else if (vg instanceof FrameLayout) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(layoutSize, layoutSize);
            layoutParams.gravity = Gravity.CENTER;
            vg.addView(view, layoutParams);
        }

    }
}
