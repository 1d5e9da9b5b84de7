/*
 * Row holder that looks up its tv_value TextView once, when constructed, so binding can reuse it.
 */
package com.jalberio.im.component.commonui.pop

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.res2.ResourceIds

class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var mTvValue: TextView = itemView.findViewById(ResourceIds.tv_value)
}
