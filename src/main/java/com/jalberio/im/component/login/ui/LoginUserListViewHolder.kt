/*
 * Plain holder for an inflated login-user row that adds no state.
 */
package com.jalberio.im.component.login.ui

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class LoginUserListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
