/*
 * Inflates the finished-step layout of the boarding flow and keeps its binding only between
 * onCreateView and onDestroyView.
 */
package com.jalberio.im.component.login.web3.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.binding.BoardingFinishedBinding

class BoardingFinishedFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView so the fragment stops referencing views
     * that no longer exist.
     */
    private var binding: BoardingFinishedBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = BoardingFinishedBinding.inflate(inflater, container, false)
        initEvent()
        initListener()
        return binding!!.root
    }

    private fun initEvent() {

    }

    private fun initListener() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
