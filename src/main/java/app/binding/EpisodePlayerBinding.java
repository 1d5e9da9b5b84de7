/*
 * Binds the episode player layout, whose only required child is a WmSubtitleVideoPlayer under a
 * FrameLayout root. Both inflate overloads end in bind, which looks up that one id and throws,
 * naming it, when it is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalberio.im.component.video.WmSubtitleVideoPlayer;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

public final class EpisodePlayerBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final WmSubtitleVideoPlayer videoPlayer;

  public EpisodePlayerBinding(@NonNull FrameLayout rootView,
      @NonNull WmSubtitleVideoPlayer videoPlayer) {
    this.rootView = rootView;
    this.videoPlayer = videoPlayer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EpisodePlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return EpisodePlayerBinding.inflate(inflater, null, false);
  }

  @NonNull
  public static EpisodePlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that bind receives the FrameLayout root rather than parent.
    View root = inflater.inflate(LayoutRes2.activity_episode_player, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent here.
      parent.addView(root);
    }
    return EpisodePlayerBinding.bind(root);
  }

  @NonNull
  public static EpisodePlayerBinding bind(@NonNull View rootView) {
    // With only one lookup, any failure reports the video_player id.
    int id;
    missingId: {
      id = ResourceIds.video_player;
      WmSubtitleVideoPlayer videoPlayer = ViewBindings.findChildViewById(rootView, id);
      if (videoPlayer == null) {
        break missingId;
      }

      // Requires a FrameLayout root; any other root type throws ClassCastException.
      return new EpisodePlayerBinding((FrameLayout) rootView, videoPlayer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
