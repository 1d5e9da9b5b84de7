/*
 * Runs small pieces of work on the main thread, on one shared background thread or in lifecycle
 * coroutines, registers LiveEventBus observers, and opens community invite links. To open a link,
 * the native core is asked on IO for a JSON contact, which Moshi parses; the caller then joins a
 * space through UniverseCommunityRepository and starts ChatActivity or FeedProfileActivity on the
 * main thread. Both link handlers stop at once when WmApp.isFirstRun is false. Each main-thread
 * step first rechecks AppStatusManager.isProcessKilled, and failures are logged rather than
 * rethrown.
 */
@file:JvmName("ComposeExtKt")

package com.jalberio.im.component.utils.extension

import android.content.Context
import Peers.NativeClassHolder
import com.jalberio.im.component.setting.model.SettingRepository
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.king.camera.scan.CameraScan
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.feed.activity.FeedProfileActivity
import com.jalberio.im.component.message.chat.ChatActivity
import com.jalberio.im.component.qr.ScanActivity
import com.jalberio.im.component.share.RouteActivity
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.core.BaseActivity
import logging.Logger
import app.res2.StringResourceIds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.Executors

/**
 * One worker thread shared by both executeInBackground forms, so tasks run one at a time in the
 * order they were submitted, and a slow task holds up those behind it.
 */
val backgroundExecutor = Executors.newSingleThreadExecutor()

/**
 * To cancel a post, the same Runnable instance given to postToMainHandler must be passed here;
 * nothing happens when mainHandler is null.
 */
fun Runnable.removeMainCallbacks(){
   WmApp.mainHandler?.removeCallbacks(this)
}

/** The contact of the space or feed behind a community [link], as the core introduces it. */
suspend fun fetchCommunityContact(link: String?): Contact? = withContext(Dispatchers.IO) {
    // Returns before any native call is made.
    if (link.isNullOrEmpty() || AppStatusManager.isAppInvalid()) return@withContext null
    // The link goes in as UTF-8 bytes and the intro comes back as bytes holding JSON.
    val bytes = NativeClassHolder.instance.osnContactLinkIntro(link.stringToUtf8Bytes())
    // A reply with no non-null byte counts as no contact.
    if (!bytes.hasNonNullBytes()) return@withContext null
    // Moshi returns null for a JSON null and throws on malformed input, so callers wrap this in
    // try/catch.
    SettingRepository.moshi.adapter(Contact::class.java).fromJson(bytes.bytesToString())
}

/**
 * When isFirstRun is false the context is cast to BaseActivity to hide loading, so callers must
 * pass a BaseActivity.
 */
fun handleCommunityInviteLink(owner:LifecycleOwner,context:Context,contact: Contact){
    if (!WmApp.isFirstRun) {
        (context as BaseActivity).hideLoading()
        showToast(StringResourceIds.SPACE_CANNOT_BE_VIEWED_REMIND)
        return
    }
    // The work runs in the owner's lifecycleScope, so it is cancelled when the owner is destroyed.
    owner.lifecycleScope.launch(Dispatchers.IO) {
        try {
            if (AppStatusManager.isProcessKilled) return@launch
            val fullLink = contact.spaceLink
            // The contact is fetched again from its spaceLink; when that yields null the method
            // ends without hiding loading or showing anything.
            val realContact = fetchCommunityContact(fullLink) ?: return@launch
            // A chat space opened from its contact is joined by its link, as the link form below does.
            if (isSpace(contact.gender)) UniverseCommunityRepository.addCommunityByLink(fullLink)
            val theMain = Dispatchers.Main
            // Activities are started on the main thread.
            withContext(theMain) {
                if (AppStatusManager.isProcessKilled) return@withContext
                try {
                    // Whether this is a space is judged from the passed contact's gender, but
                    // whether it is a feed is judged from the fetched contact's gender.
                    if (isSpace(contact.gender)) {
                        // A missing peerId throws here; the inner catch logs it and nothing opens.
                        realContact.peerId!!.let {
                            val realName = RelationUtils.getContactDisplayName(realContact)
                            ChatActivity.startMessage(
                                context,
                                it, realName,
                                isSpaceConversation = true,
                                fromRoute = true
                            )
                        }
                    } else if (realContact.gender.isFeed()) {
                        FeedProfileActivity.start(context, realContact.peerId!!)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.error(e.message ?: "")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error(e.message ?: "")
        }
    }

}

/**
 * Same flow starting from a raw link, with loading shown and hidden around the lookup.
 */
fun LifecycleOwner.handleCommunityInviteLink(
    context:Context,
    link: String,fromConversation:Int = -1,
    extra:String? = null,nameSpace:String? = null,
    scan: CameraScan<*>? =  null,
){
    if (!WmApp.isFirstRun) {
        (context as BaseActivity).hideLoading()
        showToast(StringResourceIds.SPACE_CANNOT_BE_VIEWED_REMIND)
        // Re-enable scanning after a short pause
        Runnable { scan?.setAnalyzeImage(true) }.postToMainHandler(2000L)
        return
    }
    lifecycleScope.launch(Dispatchers.IO) {
        try {
            if (AppStatusManager.isProcessKilled) return@launch
            // Loading appears before the native lookup, which can take time.
            withContext(Dispatchers.Main) {
                if (AppStatusManager.isProcessKilled) return@withContext
                try {
                    (context as BaseActivity).showLoading()
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.error(e.message ?: "")
                }
            }

            val realContact = fetchCommunityContact(link)
            if (realContact == null) {
                // Unlike the contact form above, a failed lookup hides loading before it returns.
                withContext(Dispatchers.Main) { (context as? BaseActivity)?.hideLoading() }
                return@launch
            }
            // A non-empty nameSpace replaces the parsed name before the display name is built.
            if (!nameSpace.isNullOrEmpty()) realContact.name = nameSpace
            // The link points at the conversation that is already open, e.g. fromConversation 42
            // and peerId 42. After 500 ms, a ChatActivity only resets its dialogs and viewer and
            // dismisses loading, with no navigation. Any other context falls through to the normal
            // open. With the default -1, this branch runs only when peerId is -1.
            if (realContact.peerId != null && realContact.peerId!! == fromConversation) {
                delay(500)
                if (context is ChatActivity) {
                    withContext(Dispatchers.Main) {
                        if (AppStatusManager.isProcessKilled) return@withContext
                        try {
                            context.initHelper.resetTextDetailDialog()
                            context.initHelper.resetViewer()
                            context.loadingDialog?.dismissWithCheck()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Logger.error(e.message ?: "")
                        }
                    }
                    return@launch
                }
            }
            // A chat space opened by its link is joined by it, so its owner's and members' texts reach this account too.
            if (isSpace(realContact.gender)) UniverseCommunityRepository.addCommunityByLink(link)
            withContext(Dispatchers.Main) {
                if (AppStatusManager.isProcessKilled) return@withContext
                try {
                    (context as? BaseActivity)?.hideLoading()
                    if (isSpace(realContact.gender)) {
                        val realName = RelationUtils.getContactDisplayName(realContact)
                        // fromConversation is passed on so the chat opens in relation to the
                        // conversation the link came from.
                        ChatActivity.startMessageInTask(
                            context,
                            fromConversation,
                            realContact.peerId!!, realName,
                            isCommunity = true,
                            fromRoute = true
                        )
                    } else if (realContact.gender.isFeed()) {
                         FeedProfileActivity.start(context, realContact.peerId!!)
                    }
                    // A scan or route screen is finished even when the contact is neither a space
                    // nor a feed.
                    if (context is ScanActivity || context is RouteActivity) {
                        context.finishAfterTransition()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.error(e.message ?: "")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error(e.message ?: "")
            // A failure anywhere in the flow still hides the loading indicator.
            withContext(Dispatchers.Main) { (context as? BaseActivity)?.hideLoading() }
        }
    }
}

/**
 * Exceptions are not caught here; they surface on the executor thread.
 */
fun (() -> Unit).executeInBackground() {
    backgroundExecutor.execute { invoke() }
}

/**
 * The returned Job lets the caller cancel it. If the process is flagged as killed when the job
 * starts, f never runs.
 */
fun LifecycleOwner.mainThread(f: () -> Unit): Job {
  return lifecycleScope.launch(Dispatchers.Main) {
        if (AppStatusManager.isProcessKilled) return@launch
        try {
           f()
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error(e.message ?: "")
        }
    }
}

 /**
  * The default wait is 200 ms, spent on IO. The killed flag is checked both before the wait and
  * again on Main after it.
  */
 fun LifecycleOwner.mainThreadDelay(ms: Long = 200, f: () -> Unit): Job {
   return  lifecycleScope.launch(Dispatchers.IO) {
        if (AppStatusManager.isProcessKilled) return@launch
        try {
            delay(ms)
            withContext(Dispatchers.Main) {
                if (AppStatusManager.isProcessKilled) return@withContext
                try {
                    f()
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.error(e.message ?: "")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error(e.message ?: "")
        }

    }
}

/**
 * The observer is tied to this owner's lifecycle, as LiveData-style observation is.
 */
fun <T> LifecycleOwner.observeLiveEvent(key: String, clazz: Class<T>, observer: Observer<T>) {
    LiveEventBus
        .get(key, clazz)
        .observe(this, observer)
}

/**
 * Alias with the same behaviour as observeLiveEvent.
 */
fun <T> LifecycleOwner.observeEvent(key: String, clazz: Class<T>, observer: Observer<T>) = observeLiveEvent(key, clazz, observer)

fun <T> LifecycleOwner.observe(key: String, clazz: Class<T>, observer: Observer<T>) = observeLiveEvent(key, clazz, observer)

fun <T> LifecycleOwner.observeKey(key: String, clazz: Class<T>, observer: Observer<T>) = observeLiveEvent(key, clazz, observer)

fun <T> LifecycleOwner.onEvent(key: String, clazz: Class<T>, observer: Observer<T>) = observeLiveEvent(key, clazz, observer)

/**
 * Both this and the extension observeEvent compile to a static observeEvent(LifecycleOwner,
 * String, Class, Observer), so one needs a different JVM name.
 */
@JvmName("observeEventOf")
fun <T> observeEvent(owner: LifecycleOwner, key: String, clazz: Class<T>, observer: Observer<T>) = owner.observeLiveEvent(key, clazz, observer)

/**
 * A delay of 0 uses post and any other value uses postDelayed. With no main handler the runnable
 * is silently dropped.
 */
fun Runnable.postToMainHandler(delayMillis: Long){
   val handler = WmApp.mainHandler ?: return
    when(delayMillis){
        0L ->handler.post(this)
        else ->handler.postDelayed(this,delayMillis)
    }
}

// IO dispatcher that runs at most one task at a time
val singleThreadDispatcher = Dispatchers.IO.limitedParallelism(1)

/**
 * This would clash with the extension form, which also compiles to a static executeInBackground
 * taking a Function0, so it gets another JVM name.
 */
@JvmName("executeBlockInBackground")
fun executeInBackground(block: () -> Unit) = block.executeInBackground()
