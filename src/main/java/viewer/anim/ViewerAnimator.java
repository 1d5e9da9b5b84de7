/*
 * Drives the open and close transitions of a media viewer for photo, subsampling, video and music
 * view holders. openViewer prepares the holder, posts a runnable to the holder's item view and
 * records it in pendingOpens. It also registers a fragment cleanup that cancels that runnable and
 * ends running transitions. When the runnable runs, animateOpen begins a delayed TransitionSet on
 * the item view and calls setupViewer, which resets the target view's transform, sizes and places
 * it, and sets up its fade. The transition then animates those changes, and its DismissListener
 * toggles the static transitioning flag and dismisses the fragment at the end.
 */
package viewer.anim;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.ChangeBounds;
import androidx.transition.ChangeImageTransform;
import androidx.transition.ChangeTransform;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;

import app.viewer.holder.MusicViewHolder;
import app.viewer.holder.PhotoViewHolder;
import app.viewer.holder.SubsamplingViewHolder;
import app.viewer.holder.VideoViewHolder;

import imageviewer.IdRes;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ViewerAnimator {

    /**
     * Shared by all instances; written by setTransitioning and read by isTransitioning.
     */
    public static boolean transitioning;

    public static final ViewerAnimator instance = new ViewerAnimator();

    /**
     * Maps each open block to the runnable posted for it, so animateClose can pull that runnable
     * off the item view's queue before it runs. An entry leaves the map when its runnable runs or
     * when animateClose is called for its block.
     */
    private static final Map<Function0<Unit>, Runnable> pendingOpens = new HashMap<>();

    public static void runNow(Function0<Unit> block) {
        block.invoke();
    }

    /**
     * The holder's item view must be a ViewGroup or the cast throws. The listener is attached
     * before the delayed transition begins, and setupViewer runs right after it, so its property
     * changes are the ones the transition animates.
     */
    public static Unit animateOpen(RecyclerView.ViewHolder holder, View view, DialogFragment fragment) {
        ViewGroup parent = (ViewGroup) holder.itemView;
        Transition transition = instance.createTransition();

        transition.addListener(new DismissListener(fragment));
        TransitionManager.beginDelayedTransition(parent, transition);
        instance.setupViewer(view, holder);

        return Unit.INSTANCE;
    }

    public static Unit animateClose(RecyclerView.ViewHolder holder, Function0<Unit> block) {
        // If the open has not run yet, this removes both the map entry and the queued runnable. If
        // it already ran, the map no longer holds the block, so there is nothing left to cancel.
        holder.itemView.removeCallbacks(pendingOpens.remove(block));

        ViewGroup parent = (ViewGroup) holder.itemView;
        // Stops any transition still running on the item view, such as an open that was already
        // under way.
        TransitionManager.endTransitions(parent);

        return Unit.INSTANCE;
    }

    /**
     * Other holder types pass through unchanged.
     */
    public void prepareFromView(View view, RecyclerView.ViewHolder holder) {
        // copy the video view's transform onto the image view and show it instead
        if (holder instanceof VideoViewHolder) {
            VideoViewHolder vh = (VideoViewHolder) holder;
            vh.getImageView().setTranslationX(vh.getVideoView().getTranslationX());
            vh.getImageView().setTranslationY(vh.getVideoView().getTranslationY());
            vh.getImageView().setScaleX(vh.getVideoView().getScaleX());
            vh.getImageView().setScaleY(vh.getVideoView().getScaleY());

            vh.getImageView().setVisibility(View.VISIBLE);
            vh.getVideoView().setVisibility(View.GONE);
        }
    }

    public void openViewer(DialogFragment fragment, View view, RecyclerView.ViewHolder holder) {
        // This one lambda instance is both the pendingOpens key and the value captured by the
        // cleanup closure, which is how animateClose finds the matching runnable.
        Function0<Unit> createOpenViewer = () -> animateOpen(holder, view, fragment);

        // prepare holder for animation
        prepareFromView(view, holder);

        Runnable openRunnable = () -> {
            // The entry is removed before the open runs, so a later animateClose finds nothing to
            // cancel and only ends transitions.
            pendingOpens.remove(createOpenViewer);
            runLater(createOpenViewer);
        };
        pendingOpens.put(createOpenViewer, openRunnable);
        // Posting defers animateOpen until the item view's message queue runs it, after openViewer
        // has returned.
        holder.itemView.post(openRunnable);

        // clean up the pending open transition
        FragmentCleanup.register(fragment, () -> animateClose(holder, createOpenViewer));
    }

    /**
     * Invokes the block at once; the deferral comes from the post in openViewer.
     */
    public static void runLater(Function0<Unit> block) {
        block.invoke();
    }

    /**
     * Bit 2 of flags replaces view with null, which selects the full-duration fade in hideItem.
     * setupViewer passes 2 for subsampling holders, so those always fade over the whole animation.
     */
    public static void hideItemDefault(ViewerAnimator viewerAnimator, RecyclerView.ViewHolder holder, View view, int flags, Object obj) {
        if ((flags & 2) != 0) {
            view = null;
        }

        viewerAnimator.hideItem(holder, view);
    }

    /**
     * With a source view, the target stays opaque and drops to alpha 0 instantly near the end:
     * with the default 200 ms duration, the start delay is max(200 - 20, 0) = 180 ms. Without a
     * source view, it fades over the whole duration. Subsampling holders always take the full
     * fade, and other holder types are left untouched.
     */
    public void hideItem(RecyclerView.ViewHolder holder, View view) {
        if (holder instanceof PhotoViewHolder) {
            PhotoViewHolder vh = (PhotoViewHolder) holder;

            if (view != null) {
                vh.getPhotoView()
                        .animate()
                        .setDuration(0)
                        // fade out just before the transition ends
                        .setStartDelay(Math.max(ViewerSettings.instance.getAnimationDuration() - 20, 0))
                        .alpha(0)
                        .start();
            }
            else {
                vh.getPhotoView()
                        .animate()
                        .setDuration(ViewerSettings.instance.getAnimationDuration())
                        .alpha(0)
                        .start();
            }
        }
        else if (holder instanceof SubsamplingViewHolder) {
            SubsamplingViewHolder vh = (SubsamplingViewHolder) holder;

            vh.getSubsamplingView()
                    .animate()
                    .setDuration(ViewerSettings.instance.getAnimationDuration())
                    .alpha(0)
                    .start();
        }
        else if (holder instanceof VideoViewHolder) {
            VideoViewHolder vh = (VideoViewHolder) holder;

            if (view != null) {
                vh.getImageView()
                        .animate()
                        .setDuration(0)
                        // fade out just before the transition ends
                        .setStartDelay(Math.max(ViewerSettings.instance.getAnimationDuration() - 20, 0))
                        .alpha(0)
                        .start();
            }
            else {
                vh.getImageView().animate()
                        .setDuration(ViewerSettings.instance.getAnimationDuration())
                        .alpha(0)
                        .start();
            }
        }
        else if (holder instanceof MusicViewHolder) {
            MusicViewHolder vh = (MusicViewHolder) holder;

            if (view != null) {
                vh.getMusicLayout()
                        .animate()
                        .setDuration(0)
                        // fade out just before the transition ends
                        .setStartDelay(Math.max(ViewerSettings.instance.getAnimationDuration() - 20, 0))
                        .alpha(0)
                        .start();
            }
            else {
                vh.getMusicLayout().animate()
                        .setDuration(ViewerSettings.instance.getAnimationDuration())
                        .alpha(0)
                        .start();
            }
        }
    }

    /**
     * location must have at least two slots and is filled in place. Screen coordinates are used
     * where non-zero. A zero coordinate falls back to the Integer stored under the matching view
     * tag, or to 0 if there is none. With a null view, zero entries stay 0.
     */
    public void getStartLocation(View view, int[] location) {
        if (view != null) {
            view.getLocationOnScreen(location);
        }

        // Zero counts as missing, so a view that really sits at the left screen edge also takes
        // its tag value if one is set.
        if (location[0] == 0) {
            Object tag = null;
            if (view != null) {
                tag = view.getTag(IdRes.viewer_start_view_location_0);
            }

            Integer result = null;
            if (tag instanceof Integer) {
                result = (Integer) tag;
            }
            location[0] = result != null ? result : 0;
        }

        if (location[1] == 0) {
            Object tag = null;
            if (view != null) {
                tag = view.getTag(IdRes.viewer_start_view_location_1);
            }

            Integer result = null;
            if (tag instanceof Integer) {
                result = (Integer) tag;
            }
            location[1] = result != null ? result : 0;
        }

        // invert horizontal position for RTL layouts
        if (view != null && view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            DisplayMetrics metrics = view.getContext().getResources().getDisplayMetrics();
            location[0] = metrics.widthPixels - location[0] - view.getWidth();
        }
    }

    public boolean isTransitioning() {
        return transitioning;
    }

    /**
     * Bounds, image-matrix and transform changes run together, so size, margins, scale type,
     * translation and scale all animate over the configured duration with a decelerating curve.
     */
    public Transition createTransition() {
        TransitionSet transition = new TransitionSet();
        transition.addTransition(new ChangeBounds());
        transition.addTransition(new ChangeImageTransform());
        transition.addTransition(new ChangeTransform());
        transition.setDuration(ViewerSettings.instance.getAnimationDuration());
        transition.setInterpolator(new DecelerateInterpolator());

        return transition;
    }

    public void setTransitioning(boolean value) {
        transitioning = value;
    }

    /**
     * Puts the holder's target view into its state inside the delayed transition begun by
     * animateOpen. With a source view, the target keeps scale 1 and takes the source's size and
     * screen position. Without one, it is scaled to 2 and keeps its own size. For example, a
     * source at screen y 500 with a top inset of 72 gives a top margin of 428.
     */
    public void setupViewer(View view, RecyclerView.ViewHolder holder) {
        if (holder instanceof PhotoViewHolder) {
            PhotoViewHolder vh = (PhotoViewHolder) holder;

            // change scale type
            ImageView.ScaleType scaleType = view instanceof ImageView
                    ? ((ImageView) view).getScaleType() : null;
            // A non-ImageView or null source falls back to FIT_CENTER.
            vh.getPhotoView().setScaleType(scaleType != null
                    ? scaleType : ImageView.ScaleType.FIT_CENTER);

            // reset x and y positions
            vh.getPhotoView().setTranslationX(0);
            vh.getPhotoView().setTranslationY(0);

            // check if we have a valid layout view
            // to transition from and zoom to
            vh.getPhotoView().setScaleX(view != null ? 1 : 2);
            vh.getPhotoView().setScaleY(view != null ? 1 : 2);

            // animate alpha depending on view
            hideItem(holder, view);

            // apply start size and location
            View itemView = vh.getPhotoView();
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // A null source view keeps the current width and height.
            layoutParams.width = view != null ? view.getWidth() : layoutParams.width;
            layoutParams.height = view != null ? view.getHeight() : layoutParams.height;

            int[] location = new int[2];
            instance.getStartLocation(view, location);

            // Margins are applied only when the params support them; otherwise only the size
            // changes.
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).setMarginStart(location[0]);
                ((ViewGroup.MarginLayoutParams) layoutParams).topMargin =
                        location[1] - ViewerSettings.instance.getTopInset();
            }

            // Setting the params back requests a layout, which the pending transition then
            // animates.
            itemView.setLayoutParams(layoutParams);
        }
        else if (holder instanceof SubsamplingViewHolder) {
            SubsamplingViewHolder vh = (SubsamplingViewHolder) holder;

            // reset x and y positions
            vh.getSubsamplingView().setTranslationX(0);
            vh.getSubsamplingView().setTranslationY(0);

            // Subsampling views are scaled to 2 even when a source view exists, yet still take its
            // size and location.
            vh.getSubsamplingView().setScaleX(2);
            vh.getSubsamplingView().setScaleY(2);

            hideItemDefault(this, holder, null, 2, null);

            // apply start size and location
            View itemView = vh.getSubsamplingView();
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.width = view != null ? view.getWidth() : layoutParams.width;
            layoutParams.height = view != null ? view.getHeight() : layoutParams.height;

            int[] location = new int[2];
            instance.getStartLocation(view, location);

            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).setMarginStart(location[0]);
                ((ViewGroup.MarginLayoutParams) layoutParams).topMargin =
                        location[1] - ViewerSettings.instance.getTopInset();
            }

            itemView.setLayoutParams(layoutParams);
        }
        else if (holder instanceof VideoViewHolder) {
            VideoViewHolder vh = (VideoViewHolder) holder;

            // reset x and y positions
            vh.getImageView().setTranslationX(0);
            vh.getImageView().setTranslationY(0);

            // check if we have a valid layout view
            // to transition from and zoom to
            vh.getImageView().setScaleX(view != null ? 1 : 2);
            vh.getImageView().setScaleY(view != null ? 1 : 2);

            // animate alpha depending on view
            hideItem(holder, view);

            // The video view is reset here, while the image view is the one that gets sized and
            // placed.
            vh.getVideoView().reset();

            // apply start size and location
            View itemView = vh.getImageView();
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.width = view != null ? view.getWidth() : layoutParams.width;
            layoutParams.height = view != null ? view.getHeight() : layoutParams.height;

            int[] location = new int[2];
            instance.getStartLocation(view, location);

            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).setMarginStart(location[0]);
                ((ViewGroup.MarginLayoutParams) layoutParams).topMargin =
                        location[1] - ViewerSettings.instance.getTopInset();
            }

            itemView.setLayoutParams(layoutParams);
        }
        else if (holder instanceof MusicViewHolder) {
            MusicViewHolder vh = (MusicViewHolder) holder;

            // reset x and y positions
            vh.getMusicLayout().setTranslationX(0);
            vh.getMusicLayout().setTranslationY(0);

            // check if we have a valid layout view
            // to transition from and zoom to
            vh.getMusicLayout().setScaleX(view != null ? 1 : 2);
            vh.getMusicLayout().setScaleY(view != null ? 1 : 2);

            // animate alpha depending on view
            hideItem(holder, view);

            // The music holder also resets its video view before its layout is placed.
            vh.getVideoView().reset();

            // apply start size and location
            View itemView = vh.getMusicLayout();
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.width = view != null ? view.getWidth() : layoutParams.width;
            layoutParams.height = view != null ? view.getHeight() : layoutParams.height;

            int[] location = new int[2];
            instance.getStartLocation(view, location);

            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).setMarginStart(location[0]);
                ((ViewGroup.MarginLayoutParams) layoutParams).topMargin =
                        location[1] - ViewerSettings.instance.getTopInset();
            }

            itemView.setLayoutParams(layoutParams);
        }
    }
}
