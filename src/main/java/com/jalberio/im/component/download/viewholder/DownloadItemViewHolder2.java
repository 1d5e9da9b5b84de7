/*
 * Adds an image preview to the downloads list row. Binding runs the parent's bindData first and
 * then loads the item's file into an image view through Glide, with the path turned into an image
 * model by FileExtKt.toImageModel. The mode argument goes straight through to the parent
 * constructor.
 */
package com.jalberio.im.component.download.viewholder;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import app.res2.ResourceIds;

import com.jalberio.im.component.download.data.DownloadsListItemData;
import com.jalberio.im.component.message.viewholder.AbsViewHolder;
import com.jalberio.im.component.utils.extension.FileExtKt;

public final class DownloadItemViewHolder2 extends DownloadItemViewHolder {
   public final ImageView imageView;

   @Override
   public void bindData(DownloadsListItemData data) {
      super.bindData(data);
      // Glide.with(view) ties the request to that view's lifecycle. Loading into the same
      // ImageView again replaces the earlier request, so a reused holder does not show a stale
      // image.
      Glide.with(this.imageView).load(FileExtKt.toImageModel(data.getFilePath())).into(this.imageView);
   }

   @Override
   public void onBind(Object item) {
      // Items that are not DownloadsListItemData throw ClassCastException here.
      bindData((DownloadsListItemData) item);
   }

   /**
    * Left empty, so this holder does nothing of its own when it is recycled.
    */
   @Override
   public void onViewRecycled(AbsViewHolder holder) {
   }

   public DownloadItemViewHolder2(View view, int mode) {
      super(view, mode);
      View imageItemView = view.findViewById(ResourceIds.iv_item_downloads_list_image);
      this.imageView = (ImageView)imageItemView;
   }
}
