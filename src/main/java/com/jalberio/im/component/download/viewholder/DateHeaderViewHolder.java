/*
 * Shows a date as a list section header: the item handed to the holder must be a Date, which is
 * formatted into the header's text view. The attach, detach, recycle and RecyclerView-bind
 * callbacks are kept as empty overrides, so binding is the only work this holder does.
 */
package com.jalberio.im.component.download.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res2.ResourceIds;

import com.jalberio.im.component.message.viewholder.AbsViewHolder;
import com.jalberio.im.component.utils.DateFormatter;

import java.util.Date;

public final class DateHeaderViewHolder extends AbsViewHolder {
   public final TextView dateText;

   @Override
   public void onViewAttachedToWindow(RecyclerView rv, AbsViewHolder holder) {
   }

   @Override
   public void onViewDetachedFromWindow(RecyclerView rv, AbsViewHolder holder) {
   }

   @Override
   public void onViewRecycled(AbsViewHolder holder) {
   }

   @Override
   public void onBindRecyclerView(RecyclerView rv) {
   }

   @Override
   public void onBind(Object item) {
      // The generic bind entry casts straight to Date, so an item of any other type throws
      // ClassCastException. A null item reaches the Date overload and fails there on getTime.
      onBind((Date) item);
   }

   public void onBind(Date date) {
      // getTime gives epoch milliseconds, which is the form DateFormatter.formatDateHeader takes
      // here.
      this.dateText.setText(DateFormatter.formatDateHeader(date.getTime()));
   }

   public DateHeaderViewHolder(View view) {
      super(view);
      // The text view is looked up once, when the holder is created, and reused on every bind.
      View dateView = view.findViewById(ResourceIds.tv_greetings_list_item_date_header);
      this.dateText = (TextView)dateView;
   }
}
