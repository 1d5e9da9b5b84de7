/*
 * Drives the chat screen's file-processing bubble from event-bus updates for the open chat. The
 * bubble views are looked up once, when the activity reaches ON_CREATE. After that,
 * refreshMltDownloadBubble passes each event to handleMltBubble, which fills in the progress text
 * and shows the bubble, or hides it when the message is prepared. The bubble has two panes that
 * slide between each other: a processing pane and a remove-confirmation pane. While a slide runs,
 * the buttons are disabled. The event last shown is kept in currentEvent, and the confirm button
 * uses it to abort that task.
 */
package com.jalberio.im.component.message.chat

import logging.Logger
import android.animation.Animator
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.jalberio.im.component.message.model.MessageRepository
import com.jalberio.im.component.notification.data.WmDesoEvent
import com.jalberio.im.component.notification.data.WmDesoEventParams
import com.jalberio.im.component.utils.extension.getStringOrEmpty
import com.jalberio.im.component.utils.extension.setVisibleIf
import Peers.OsnEventType
import app.res2.ResourceIds
import app.res2.StringResourceIds

/**
 * Registering in init means setup waits for ON_CREATE. If the activity has already passed that
 * state, the observer still receives ON_CREATE when it is added.
 */
class ChatMltBubbleHelper(val activity: ChatActivity) : LifecycleEventObserver {
  var mltBubble: View? = null

  var mltBack: View? = null
  var mltProcessingContainer: View? = null
  var mltProcessFile: TextView? = null
  var mltProcessDetail: TextView? = null

  var mltCancelContainer: View? = null
  var mltRemoveFile: TextView? = null
  var mltDelete: View? = null
  var mltDeleteConfirm: View? = null

  // current event that display on file download bubble
  private var currentEvent: WmDesoEvent? = null

  /**
   * Set only when the stub view is non-null. A later call can therefore still retry setup, and
   * once it succeeds, repeated ON_CREATE events skip it.
   */
  @Volatile
  private var isMltInflated = false


  init {
    activity.lifecycle.addObserver(this)
  }

  /**
   * Used to block the three buttons while a 200 ms slide runs, so a second tap can't start an
   * opposite slide mid-animation.
   */
  private fun enableMltBubbleButton(enable: Boolean) {
    mltBack?.isEnabled = enable
    mltBack?.isClickable = enable

    mltDelete?.isEnabled = enable
    mltDelete?.isClickable = enable

    mltDeleteConfirm?.isEnabled = enable
    mltDeleteConfirm?.isClickable = enable
  }

  /**
   * Events for other chats are dropped. This is checked before currentEvent is touched, so the
   * shown task is kept.
   */
  private fun handleMltBubble(params: WmDesoEventParams, event: WmDesoEvent) {
    if (params.chat != activity.peerId) {
      return
    }

    // With no task shown, the panes are reset to the processing layout, so a new task never opens
    // on the confirmation pane.
    if (currentEvent?.params?.handle == null) {
      mltProcessingContainer?.setVisibleIf(true)
      mltCancelContainer?.setVisibleIf(false)
      mltDelete?.setVisibleIf(true)
      mltBack?.setVisibleIf(false)
      mltDeleteConfirm?.setVisibleIf(false)
    }

    currentEvent = event

    // A prepared message ends the task. The event was just stored, but hiding clears it again.
    if (event.eventId == OsnEventType.MESSAGE_PREPARED) {
      // message is prepared
      hideMltProcessingBubble()
      return
    }


    enableMltBubbleButton(true)
    showMltProcessingBubble()

    mltProcessFile?.text = params.memo
    mltRemoveFile?.text = String.format(
      getStringOrEmpty(StringResourceIds.FILE_PROCESSING_CANCEL), params.memo
    )

    // Progress is read as tenths, so a progress of 455 shows as 45.5. The !! throws if progress is
    // null on a non-prepared event.
    var processDetail = String.format(
      getStringOrEmpty(StringResourceIds.FILE_PROCESSING_NO_REMAINING),
      params.progress!!.toFloat() / 10
    )

    // With 2 or more pending items, the count shown excludes the item in progress. For example,
    // pendingItems 4 shows 3 remaining. Null or 1 keeps the text with no remaining count.
    if (params.pendingItems != null) {
      if (params.pendingItems!! >= 3) {
        // display no. of remaining items
        processDetail = String.format(
          getStringOrEmpty(StringResourceIds.FILE_PROCESSING_REMAINING),
          params.progress!!.toFloat() / 10,
          params.pendingItems!! - 1
        )
      } else if (params.pendingItems == 2) {
        processDetail = String.format(
          getStringOrEmpty(StringResourceIds.FILE_PROCESSING_REMAINING),
          params.progress!!.toFloat() / 10,
          params.pendingItems!! - 1
        )
      }
    }

    mltProcessDetail?.text = processDetail
    Logger.d("mlt bubble content: ${params.memo} $processDetail")
  }

  /**
   * Resets the bubble to its processing state, fades it out and
   * scrolls the message list to the bottom.
   */
  private fun hideMltProcessingBubble(): Boolean {
    // Clearing the event makes the next handleMltBubble reset the layout, and makes the confirm
    // button a no-op meanwhile.
    currentEvent = null
    mltProcessingContainer?.setVisibleIf(true)
    mltCancelContainer?.setVisibleIf(false)
    mltDelete?.setVisibleIf(true)
    mltBack?.setVisibleIf(false)
    mltDeleteConfirm?.setVisibleIf(false)

    YoYo.with(Techniques.FadeOutDown)
      .duration(200L)
      .onEnd {
        mltBubble?.setVisibleIf(false)
        // The back view is GONE here, but performClick still runs its listener. That replays the
        // back slide, so the panes are in their processing positions for the next show.
        mltBack?.performClick()
        Logger.d("EventBus send event onEvent osne_event_message_prepared hideMltProcessingBubble")
      }
      .playOn(mltBubble)
    // Returns whether the scroll was queued on the list's message queue. Posting waits for pending
    // layout.
    return activity.binding.list.post {
      activity.adapter.scrollToBottom()
    }
  }

  private fun initMltBubble() {
    if (isMltInflated) {
      return
    }

    // The stub may be null. In that case every view field stays null, and the safe-call chains
    // elsewhere make the helper do nothing.
    mltBubble = activity.binding.mltProgressStub
    isMltInflated = mltBubble != null

    mltBubble?.let {
      it.setVisibleIf(false)

      mltBack = it.findViewById(ResourceIds.view_mlt_bubble_back)
      mltProcessingContainer = it.findViewById(ResourceIds.view_mlt_bubble_processing)
      mltProcessFile =
        it.findViewById(ResourceIds.tv_message_mlt_bubble_processing_file_name)
      mltProcessDetail =
        it.findViewById(ResourceIds.tv_message_mlt_bubble_processing_detail)

      mltCancelContainer = it.findViewById(ResourceIds.view_mlt_bubble_remove)
      mltRemoveFile =
        it.findViewById(ResourceIds.tv_message_mlt_bubble_remove_confirm_file_name)
      mltDelete = it.findViewById(ResourceIds.view_mlt_bubble_delete)
      mltDeleteConfirm = it.findViewById(ResourceIds.view_mlt_bubble_remove_confirm)

      mltBack?.setOnClickListener {
        performMltBubbleBack()
      }

      mltDelete?.setOnClickListener {
        performMltRemove()
      }

      mltDeleteConfirm?.setOnClickListener {
        performMltRemoveConfirm()
      }
    }
  }

  /**
   * Returns from the confirmation pane. The confirmation pane slides out to the right as the
   * processing pane slides in from the left. Only once the slide ends are the delete button
   * restored and the buttons re-enabled.
   */
  private fun performMltBubbleBack() {
    enableMltBubbleButton(false)

    val processingDuration = 200L
    YoYo.with(Techniques.SlideOutRight)
      .duration(processingDuration)
      .playOn(mltCancelContainer)
    YoYo.with(Techniques.SlideInLeft)
      .duration(processingDuration)
      .withListener(object : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator) {
        }

        override fun onAnimationEnd(animation: Animator) {
          mltDelete?.setVisibleIf(true)
          mltCancelContainer?.setVisibleIf(false)

          enableMltBubbleButton(true)

        }

        override fun onAnimationCancel(animation: Animator) {
        }

        override fun onAnimationStart(animation: Animator) {
          mltBack?.setVisibleIf(false)
          mltDeleteConfirm?.setVisibleIf(false)
        }

      })
      .playOn(mltProcessingContainer)
  }

  /**
   * The reverse of the back slide. The cancel pane is made visible at the start so it can slide
   * in. Back and confirm appear only when the slide ends.
   */
  private fun performMltRemove() {
    enableMltBubbleButton(false)

    val processingDuration = 200L
    YoYo.with(Techniques.SlideOutLeft)
      .duration(processingDuration)
      .playOn(mltProcessingContainer)
    YoYo.with(Techniques.SlideInRight)
      .duration(processingDuration)
      .withListener(object : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator) {
        }

        override fun onAnimationEnd(animation: Animator) {
          mltDeleteConfirm?.visibility = View.VISIBLE
          mltBack?.visibility = View.VISIBLE
          enableMltBubbleButton(true)
        }

        override fun onAnimationCancel(animation: Animator) {
        }

        override fun onAnimationStart(animation: Animator) {
          mltCancelContainer?.setVisibleIf(true)
          mltDelete?.visibility = View.GONE
        }

      })
      .playOn(mltCancelContainer)
  }

  /**
   * Only asks the repository to abort, using the stored chat and handle. The bubble itself changes
   * only when a later event arrives.
   */
  private fun performMltRemoveConfirm() {
    val downloadFileParams = currentEvent?.params

    if (downloadFileParams != null) {
      MessageRepository.messagePrepareTaskAbort(
        downloadFileParams.chat, downloadFileParams.handle
      )
    }
  }

  private fun showMltProcessingBubble() {
    // Progress updates arrive repeatedly, so an already visible bubble is not faded in again or
    // re-scrolled.
    if (mltBubble?.visibility == View.VISIBLE) return

    val processingDuration = 200L
    YoYo.with(Techniques.FadeInUp)
      .duration(processingDuration)
      .onStart {
        mltBubble?.visibility = View.VISIBLE
      }
      .playOn(mltBubble)

    activity.binding.list.post {
      activity.adapter.scrollToBottom(true)
    }
  }

  override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
    when (event) {
      Lifecycle.Event.ON_CREATE -> {
        initMltBubble()
      }
      else -> {

      }
    }

  }

  /**
   * A null event or null params hides the bubble. Otherwise the !! is safe, because params came
   * from a non-null event.
   */
  fun refreshMltDownloadBubble(event: WmDesoEvent?) {
    Logger.d("EventBus send event onEvent osne_event_message_prepared refreshMltDownloadBubble")
    val fileDownloadParams = event?.params
    if (fileDownloadParams == null) {
      hideMltProcessingBubble()
      return
    }

    handleMltBubble(fileDownloadParams, event!!)
  }

}
