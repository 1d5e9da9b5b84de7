/*
 * Wires a RequestCallbacks to resolve a short invite link. The call fetches the long link for
 * link.element. On success it checks the returned link and passes it to composeLink. On failure it
 * shows a network prompt for code 500 and cancels the given scope. Both paths first dismiss the
 * optional loading dialog. The ObjectRef holders let the caller change values after construction:
 * link is read when configureRequest runs, while profileId and the inviter are read only when the
 * success callback fires.
 */
package com.jalberio.im.component.utils.extension

import android.content.Context
import logging.Logger
import androidx.lifecycle.LifecycleOwner
import app.res2.StringResourceIds
import com.jalberio.im.component.commonui.dialog.FullScreenLoadingDialog
import com.jalberio.im.component.invite.InviteLinkService
import com.jalberio.im.component.invite.data.InviteLinkEntity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import request.RequestCallbacks
import com.jalberio.im.component.invite.InviteServiceFactory

class InviteRequest(
    private val link: Ref.ObjectRef<String>,
private val dialog: FullScreenLoadingDialog?,
private val owner: LifecycleOwner,
private val context: Context,
private val requestCode: Int,
private val profileId: Ref.ObjectRef<String?>,
private val _invitedBy: Ref.ObjectRef<String?>,
private val scope: CoroutineScope,) {

    fun configureRequest(request: RequestCallbacks<InviteLinkEntity>) {
        request.call = InviteServiceFactory.create(InviteLinkService::class.java).getLongLink(link.element)
            request.onSuccess = onSuccess@{ data: InviteLinkEntity? ->
                dialog?.dismissWithCheck()
                // A null response and a null or empty longLink both land here, because
                // data?.longLink yields null when data is null.
                if (data?.longLink.isNullOrEmpty()) {
                    showToast(StringResourceIds.NO_VALID_LINK_PROMPT)
                    return@onSuccess
                }

                data?.longLink?.let {
                    Logger.d("retrofit route link[$it]")
                    val inviteUrl = it
                    if (isValidShareLink(inviteUrl)) {
                        composeLink(
                            lifecycleScope = owner,
                            context = context,
                            link = it,
                            requestCode = requestCode,
                            profileId = profileId.element,
                            invitedBy = _invitedBy.element,
                            quoteEmailMsgNo = null,
                        )
                    } else {
                        showToast(StringResourceIds.NO_VALID_LINK_PROMPT)
                    }
                }
            }

            // Only code 500 shows a prompt; every failure is logged and cancels scope, so
            // coroutines in that scope stop and no new ones can start in it.
            request.onError = { errorMsg, code ->
                dialog?.dismissWithCheck()
                if (code == 500) {
                    showToast(StringResourceIds.NETWORK_IS_NOT_AVAILABLE)
                }
                Logger.f("retrofit onFailed code[$code] error[$errorMsg] thread[${Thread.currentThread().name}]")
                scope.cancel()
            }
        }
}
