/*
 * Builds an invite-key lookup as a function over RequestCallbacks: invoking it sets a call that
 * asks InviteLinkService for the long link of linkRef and registers two handlers. The setOnError
 * handler reads the returned entity's longLink and dispatches it: compose routes go to
 * openInviteRoute, valid profile routes open ProfileActivity, and invalid, unknown or empty links
 * show a message and re-enable camera analysis after two seconds. The setOnSuccess handler hides
 * loading, shows the default message only on code 500, logs, and cancels scope. Each hideLoading
 * call casts context with an unchecked as, so a Context that is not a BaseActivity throws
 * ClassCastException there.
 */
package com.jalberio.im.component.utils.extension

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import logging.Logger
import com.king.camera.scan.CameraScan
import com.jalberio.im.component.invite.InviteLinkService
import com.jalberio.im.component.profile.ProfileActivity
import com.jalberio.im.component.qr.ScanActivity
import com.jalberio.im.core.BaseActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import com.jalberio.im.component.invite.InviteServiceFactory
import request.RequestCallbacks
import com.jalberio.im.component.invite.data.InviteLinkEntity

/**
 * Resolves a scanned or typed invite key on the invite server and opens what it stands for.
 */
internal class InviteLinkRequestHandler(
    private val linkRef: String,
    private val defaultMessageRef: String?,
    private val scan: CameraScan<*>?,
    private val owner: LifecycleOwner,
    private val context: Context,
    private val mode: Int,
    private val greetingRef: String?,
    private val spaceNameRef: String?,
    private val invalidMessageRef: String?,
    private val scope: CoroutineScope
) : Function1<RequestCallbacks<InviteLinkEntity>, Unit> {

    override fun invoke(requestCallbacks: RequestCallbacks<InviteLinkEntity>) {
        requestCallbacks.run {
            // Created anew on each invoke through InviteServiceFactory, with linkRef as the only
            // argument.
            setCall(
                InviteServiceFactory.create(InviteLinkService::class.java)
                    .getLongLink(linkRef)
            )
            // A null or empty shortLink takes the default-message path after hiding the loading
            // indicator.
            setOnError { inviteLinkEntity ->
                if (inviteLinkEntity?.longLink.isNullOrEmpty()) {
                    // 失败处理
                    (context as BaseActivity).hideLoading()
                    showMessage(defaultMessageRef)
                    // scan is null when there is no camera, and the delayed task then does
                    // nothing; otherwise image analysis resumes after 2000 ms.
                    runDelayed(
                        Runnable { scan?.setAnalyzeImage(true) },
                        2000L
                    )
                } else {
                    inviteLinkEntity?.longLink?.let { route ->
                        Logger.debug("retrofit route link:$route")
                        // Order decides ties: a route that matches compose is never tested as a
                        // profile route, and a profile route also needs isInvalidRoute to be
                        // false.
                        if (isComposeRoute(route)) {
                            // Unlike the other branches, loading is not hidden here;
                            // openInviteRoute receives owner and scan instead.
                            openInviteRoute(owner, context, route, mode, greetingRef, spaceNameRef, scan)
                        } else if (isProfileRoute(route) && !isInvalidRoute(route)) {
                            (context as BaseActivity).hideLoading()
                            // A null greetingRef is passed as an empty string.
                            ProfileActivity.start(
                                context,
                                route,
                                true,
                                greetingRef ?: ""
                            )
                            // The scanner screen is closed only when it is the current context;
                            // any other screen stays open.
                            if (context is ScanActivity) {
                                context.finishAfterTransition()
                            }
                        } else if (isInvalidRoute(route)) {
                            (context as BaseActivity).hideLoading()
                            showMessage(invalidMessageRef)
                            runDelayed(
                                Runnable { scan?.setAnalyzeImage(true) },
                                2000L
                            )
                        } else {
                            // 失败处理
                            (context as BaseActivity).hideLoading()
                            // Reached by any non-empty route that matches none of the three
                            // checks.
                            showMessage(defaultMessageRef)
                            runDelayed(
                                Runnable { scan?.setAnalyzeImage(true) },
                                2000L
                            )
                        }
                    }
                }
            }
            setOnSuccess { error, code ->
                (context as BaseActivity).hideLoading()
                // Only code 500 shows a message and resumes scanning; every other code is only
                // logged.
                if (code == 500) {
                    // 失败处理
                    showMessage(defaultMessageRef)
                    runDelayed(
                        Runnable { scan?.setAnalyzeImage(true) },
                        2000L
                    )
                }
                Logger.error("retrofit onFailed code[$code] error[$error] thread[${Thread.currentThread().name}]")
                // Runs for every code, so all coroutines in scope are cancelled and the scope
                // cannot start new ones afterwards.
                scope.cancel()
            }
        }
    }
}
