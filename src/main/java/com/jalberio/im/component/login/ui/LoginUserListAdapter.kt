/*
 * Shows saved login users in a RecyclerView, each row with an avatar and name fetched from the
 * native layer by the user's index. The caller sets the list field, and each row finds its entry
 * by taking the adapter position modulo the list size, so lists of five or more scroll without
 * end. Clicks, long clicks and touch releases go to optional callbacks with the row's position as
 * a string and the user's index.
 */
package com.jalberio.im.component.login.ui

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import app.res2.LayoutRes2
import app.res2.ResourceIds
import model.LoginUser
import com.jalberio.im.component.utils.extension.bytesValid
import com.jalberio.im.component.utils.extension.toUtf8String
import Peers.NativeClassHolder
import de.hdodenhof.circleimageview.CircleImageView

import timber.log.Timber

class LoginUserListAdapter(val dumbName: TextView) :
    RecyclerView.Adapter<LoginUserListViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): LoginUserListViewHolder {
        Timber.d("onCreateViewHolder")
        var itemView =
            LayoutInflater.from(parent.context).inflate(LayoutRes2.item_login_user_list, parent, false)
        return LoginUserListViewHolder(itemView)
    }

    // From five users on, the list repeats endlessly (see the modulo in onBindViewHolder)
    override fun getItemCount(): Int {
        // Below five users the count is exact: three users give three rows, while five users give
        // Int.MAX_VALUE rows.
        return if (list.size < 5) {
            list.size
        } else {
            Int.MAX_VALUE
        }
    }

    interface OnLoginUserListItemClickCallback {
        fun onItemClick(v: View, position: String, index: Int)
    }

    interface OnLoginUserListItemLongClickCallback {
        fun onItemLongClick(v: View, position: String, index: Int): Boolean
    }

    interface OnLoginUserListItemSelectedCallback {
        fun onItemSelected(v: View, position: String, index: Int)
    }

    var itemClickCallback: OnLoginUserListItemClickCallback? = null

    var itemLongClickCallback: OnLoginUserListItemLongClickCallback? = null

    var itemSelectedCallback: OnLoginUserListItemSelectedCallback? = null

    var list: ArrayList<LoginUser> = arrayListOf()

    override fun onBindViewHolder(holder: LoginUserListViewHolder, position: Int) {
        Timber.d("onBindViewHolder position= ${position}")

        val iv: CircleImageView = holder.itemView.findViewById(ResourceIds.iv_login_list_user_avatar)
        val tv: TextView = holder.itemView.findViewById(ResourceIds.tv_login_list_user_name)
        // An empty list gives a count of zero, so binding never divides by zero here; with five
        // users, position 12 maps to entry 2.
        val posi = position % list.size
        val index = list[posi].index
        val avatarBytes = NativeClassHolder.nativeClass().osnUserGetAvatar(index)
        val nameBytes = NativeClassHolder.nativeClass().osnUserGetName(index)

        if (avatarBytes.bytesValid()) {
            Glide
                .with(holder.itemView.context)
                .load(avatarBytes)
                .dontAnimate()
                .into(iv)
        }

        if (nameBytes.bytesValid()) {
            tv.text = nameBytes!!.toUtf8String()
        }


        // Clicks and long clicks read the tag, set below, when the event fires, and the tag holds
        // this bound position.
        holder.itemView.setOnClickListener {
            itemClickCallback?.onItemClick(it, it.tag.toString(), index)
        }
        // Returning false leaves the event unconsumed, so click and long-click handling still run.
        holder.itemView.setOnTouchListener { v, event ->
            if (event?.action == MotionEvent.ACTION_UP) {
                itemSelectedCallback?.onItemSelected(v, position.toString(), index)
            }
            false
        }

        holder.itemView.setOnLongClickListener {
            // With no callback set, false is returned and the long press is not consumed.
            return@setOnLongClickListener itemLongClickCallback?.onItemLongClick(
                it,
                it.tag.toString(),
                index
            ) ?: false
        }
        holder.itemView.tag = position
    }
}
