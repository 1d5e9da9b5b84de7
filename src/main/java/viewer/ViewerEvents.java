/*
 * Optional hooks for a media viewer to load images, subsampled images, audio and video into view
 * holders, and to handle aeOff, recall and progress updates; every default does nothing.
 */
package viewer;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.jalberio.im.library.imageviewer.video.ExoVideoView2;

/**
 * 大图查看接口
 */
public interface ViewerEvents {
  default void aeOff(MediaItem item, RecyclerView.ViewHolder viewholder) {
	// Do nothing
  }

  /**
   * Each loader gets the target view, the item and the holder that owns that view.
   */
  default void loadImage(ImageView view, MediaItem item, RecyclerView.ViewHolder viewHolder) {
	// Do nothing
  }

  default void loadMusic(
	TextView tv, ExoVideoView2 audioView, MediaItem item, RecyclerView.ViewHolder viewHolder) {
	// Do nothing
  }

  default void loadSubsamplingImage(
	SubsamplingScaleImageView view, MediaItem item, RecyclerView.ViewHolder viewHolder) {
	// Do nothing
  }

  default void loadVideo(ExoVideoView2 videoView, MediaItem item, RecyclerView.ViewHolder viewHolder) {
  }

  default void recall(MediaItem item, RecyclerView.ViewHolder viewHolder) {
  }

  default void updateProgress(MediaItem item, RecyclerView.ViewHolder viewHolder) {
  }
}
