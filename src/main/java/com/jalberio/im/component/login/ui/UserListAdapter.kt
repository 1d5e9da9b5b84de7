/*
 * Adapts a list of login users to RecyclerView rows that show an avatar and a name. Each bound row
 * sends clicks and long clicks to the optional listeners with three values: the view, its adapter
 * position as a string tag, and the user's index as the avatar asset id. From five users on, the
 * count becomes Int.MAX_VALUE and positions are folded back onto items by modulo, so a tag can be
 * larger than items.size.
 */
package com.jalberio.im.component.login.ui

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalberio.im.component.utils.extension.loadUserIndexAvatar
import logging.Logger
import model.LoginUser
import app.res2.LayoutRes2
import app.res2.ResourceIds
import de.hdodenhof.circleimageview.CircleImageView

class UserListAdapter : RecyclerView.Adapter<UserListAdapter.UserViewHolder>() {
  var clickListener: ItemClickListener? = null
  var longClickListener: ItemLongClickListener? = null
  var items: ArrayList<LoginUser> = ArrayList()

  override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
    Logger.info("onBindViewHolder position= $position")
    // Wraps positions onto the list: with 6 users, position 13 binds items[1]. An empty list never
    // reaches this line, because the count is then 0.
    val avatarAssetId = items[position % items.size].index
    loadUserIndexAvatar(holder.avatar, avatarAssetId)
    val nickname = items[position % items.size].name
    holder.name.text = nickname
    holder.itemView.setOnClickListener {
      clickListener?.onItemClick(
        it,
        it.tag.toString(),
        avatarAssetId
      )
    }
    holder.itemView.setOnTouchListener { view, motionEvent ->
      when (motionEvent.action) {
        MotionEvent.ACTION_UP -> {}
      }
      // Returning false leaves the touch unconsumed, so the click and long-click handlers still
      // fire.
      return@setOnTouchListener false
    }
    holder.itemView.setOnLongClickListener {
      // Without a listener the long press is not consumed.
      return@setOnLongClickListener longClickListener?.onItemLongClick(
        it,
        it.tag.toString(),
        avatarAssetId
      ) ?: false
    }
    holder.itemView.tag = position
  }

  // Five or more users scroll as an endless loop
  override fun getItemCount(): Int {
    if (items.size >= 5) {
      return Int.MAX_VALUE
    }
    return items.size
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
    Logger.info("onCreateViewHolder")
    val itemView = LayoutInflater.from(parent.context)
      .inflate(LayoutRes2.item_login_user_list, parent, false)
    return UserViewHolder(itemView)
  }

  inner class UserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val avatar: CircleImageView = itemView.findViewById(ResourceIds.iv_login_list_user_avatar)
    val name: TextView = itemView.findViewById(ResourceIds.tv_login_list_user_name)
  }

  interface ItemClickListener {
    fun onItemClick(view: View, tag: String, assetId: Int)
  }

  interface ItemLongClickListener {
    fun onItemLongClick(view: View, tag: String, assetId: Int): Boolean
  }
}
