/*
 * Shows, copies, shares and resets a short invite link for the space identified by peerId.
 * onCreate reads the peer id, and initView binds the views and calls getShortKeyFromDB. That call
 * uses a short key already stored through spaceDao, or else calls setCommunityLink.
 * setCommunityLink gets a long link from native code, posts it to the invite service to get a
 * short key, checks that the key maps back to that long link, updates the screen and stores the
 * key. performResetLink deletes the current short key, clears the stored one and creates a new
 * link. The link fields are written from both IO and main coroutines, and the share button stays
 * disabled until the edit field shows text.
 */
package com.jalberio.im.component.universe

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.lifecycleScope
import com.jalberio.im.component.db.entity.SpaceEntity as ChatSession2
import com.gyf.immersionbar.ImmersionBar
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.commonui.CommonButton
import com.jalberio.im.component.commonui.dialog.FullScreenLoadingDialog
import com.jalberio.im.component.commonui.dialog.TextConfirmedDialog
import com.jalberio.im.component.connections.model.ConnectionRepository
import com.jalberio.im.component.db.data_base.JalbeRioDb
import com.jalberio.im.component.invite.InviteLinkService
import com.jalberio.im.component.invite.data.InviteLinkEntity
import com.jalberio.im.component.invite.data.InviteLinkPostResponse
import com.jalberio.im.component.universe.dialog.SpaceShareLinkBottomDialog
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.byteArrayToString
import com.jalberio.im.component.utils.extension.clickWithDebounce
import com.jalberio.im.component.utils.extension.createLinkSignature
import com.jalberio.im.component.utils.extension.deleteShortLink
import com.jalberio.im.component.utils.extension.getShareBaseUrl
import com.jalberio.im.component.utils.extension.getCommunityInviteKey
import com.jalberio.im.component.utils.extension.getThemeColor
import com.jalberio.im.component.utils.extension.hasContent
import com.jalberio.im.component.utils.extension.ThemeUtils.isDarkTheme
import com.jalberio.im.component.utils.extension.launchRequest
import com.jalberio.im.component.utils.extension.dismissTextConfirmedDialog
import com.jalberio.im.component.utils.extension.awaitLongLink
import com.jalberio.im.component.utils.extension.showFailedToast
import com.jalberio.im.component.utils.extension.showResToast
import com.jalberio.im.component.utils.extension.performSpaceQrShare
import com.jalberio.im.component.utils.extension.showSuccessToast
import com.jalberio.im.core.BaseActivity
import logging.Logger
import com.jalberio.im.component.invite.InviteServiceFactory
import Peers.AppConstants
import Peers.NativeClassHolder
import request.RequestCallbacks
import app.res2.ColorIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import unnamed.LoginRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@StabilityInferred(parameters = 0)
class SpaceLinkShareActivity : BaseActivity() {
	/**
	 * The view fields are assigned in initView, which onCreate runs before bindListeners, so every
	 * listener sees them initialized.
	 */
	lateinit var resetLink: View
	lateinit var share: CommonButton
	lateinit var shareQr: View
	lateinit var back: View
	lateinit var copy: View
	lateinit var editContainer: View
	lateinit var edit: TextView
	/**
	 * Both share texts are a localized format filled with the base URL, followed by "?g=" and the
	 * short key.
	 */
	private var shortShareText: String = ""
	private var longShareText: String = ""
	/**
	 * Stays -1 if the intent lacks the extra, and is then passed unchanged to the database, native
	 * and contact lookups.
	 */
	private var peerId: Int = -1
	/**
	 * The most recent native long link; the success path compares the entity returned by
	 * awaitLongLink against it before touching the UI or the database.
	 */
	private var longLink: String = ""
	/**
	 * An empty key means no short link exists yet; performResetLink empties it after a successful
	 * delete.
	 */
	private var shortKey: String = ""
	/**
	 * Built as base URL + "?g=" + shortKey, so a key "abc" gives "<base>?g=abc"; this is the value
	 * copied to the clipboard.
	 */
	private var shortLink: String = ""

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Uses the same extra key that start writes.
		peerId = getIntent().getIntExtra("intent_peer_id", -1)
		setContentView(LayoutRes2.activity_link_share_space)
		initView()
		bindListeners()
	}

	private fun bindListeners() {
		back.clickWithDebounce { onBackPressed() }
		// The field only displays the link and takes no input.
		edit.setEnabled(false)
		share.setOnClickListener {
			// The invite key is computed on IO, and the dialog is shown on the main thread;
			// process state is checked again after each thread switch.
			lifecycleScope.launch(Dispatchers.IO) {
				if (AppStatusManager.isProcessKilled()) return@launch
				try {
					val enCodeString: String = getCommunityInviteKey(peerId)
					Logger.debug("invite short link by ShareExt [" + shortShareText + "]")
					withContext(Dispatchers.Main) {
						if (AppStatusManager.isProcessKilled()) return@withContext
						try {
							SpaceShareLinkBottomDialog.show(
								supportFragmentManager,
								enCodeString,
								peerId
							)
						} catch (e: Exception) {
							e.printStackTrace()
							Logger.error(if (e.message != null) e.message!! else "")
						}
					}
				} catch (e: Exception) {
					e.printStackTrace()
					Logger.error(if (e.message != null) e.message!! else "")
				}
			}
		}
		copy.clickWithDebounce { copyLinkToClipboard() }
		shareQr.clickWithDebounce {
			performSpaceQrShare(this@SpaceLinkShareActivity, peerId)
		}
		// Reset needs confirmation; on confirm, performResetLink starts its coroutine and the
		// dialog is dismissed right away, without waiting for it.
		resetLink.clickWithDebounce {
			TextConfirmedDialog.Companion.showOnce(
				supportFragmentManager,
				getString(StringResourceIds.RESET_LINK_NOTICE),
				getString(StringResourceIds.RESET_LINK),
				ColorIds.dialog_bottom_delete_text_color,
				{
					performResetLink()
					dismissTextConfirmedDialog()
				})
		}
	}

	private fun copyLinkToClipboard() {
		// Uses the application context to get the clipboard service.
		val clipboard = WmApp.appContext
			.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
		val shortShareText = String.format(
			getString(StringResourceIds.CONTACT_LINK_TIPS),
			LoginRepository.currentUserName
		)
		// Copies shortLink, which stays empty until a short key has been loaded or created.
		val clip = ClipData.newPlainText(null, shortLink)
		clipboard.setPrimaryClip(clip)
		showResToast(StringResourceIds.COPIED_TO_CLIPBORAD)
	}

	private fun initView() {
		// The loading dialog is created here because showLoading, hideLoading and the request
		// callbacks all rely on it.
		loadingDialog = FullScreenLoadingDialog(this)
		back = findViewById(ResourceIds.view_activity_title_back)
		share = findViewById(ResourceIds.view_universe_link_share)
		// Share starts disabled and is enabled only once the link text is set.
		share.setEnabled(false)
		share.text = getString(StringResourceIds.SHARE_LINK)
		copy = findViewById(ResourceIds.view_activity_univ_link_share_copy)
		shareQr = findViewById(ResourceIds.view_activity_univ_link_share_qr_share)
		resetLink = findViewById(ResourceIds.view_activity_univ_link_share_link_reset)
		editContainer = findViewById(ResourceIds.view_universe_link_share_container)
		edit = findViewById(ResourceIds.view_universe_link_share_edit)

		getShortKeyFromDB()
	}

	fun getShortKeyFromDB() {
		lifecycleScope.launch(Dispatchers.IO) {
			if (AppStatusManager.isProcessKilled()) return@launch
			var chatSession: ChatSession2? = null
			try {
				// Database errors are swallowed and leave chatSession null, which sends the flow
				// to setCommunityLink.
				chatSession = JalbeRioDb.getDatabase().spaceDao().getSource(peerId)
			} catch (e: Exception) {
			}
			try {
				// A missing row and an empty stored key are treated alike: a new link is
				// generated.
				if (chatSession?.shortInviteKey.isNullOrEmpty()) {
					setCommunityLink()
				} else {
					shortKey = chatSession!!.shortInviteKey
					shortLink = getShareBaseUrl() + "?g=" + shortKey
					shortShareText =
						String.format(
							getString(StringResourceIds.JOIN_ME_ON_JALBERIO_SHORT),
							getShareBaseUrl()
						) + "?g=" + shortKey
					longShareText =
						String.format(
							getString(StringResourceIds.JOIN_ME_ON_JALBERIO),
							getShareBaseUrl()
						) + "?g=" + shortKey
					withContext(Dispatchers.Main) {
						edit.setText(shortLink)
						editContainer.setSelected(true)
						// Re-enables share only when the link text is non-empty.
						share.setEnabled(edit.getText().toString().length > 0)
					}
				}
			} catch (e: Exception) {
				e.printStackTrace()
				Logger.error(if (e.message != null) e.message!! else "")
			}
		}
	}

	fun performResetLink() {
		lifecycleScope.launch(Dispatchers.IO) {
			if (AppStatusManager.isProcessKilled()) return@launch
			try {
				withContext(Dispatchers.Main) {
					if (AppStatusManager.isProcessKilled()) return@withContext
					try {
						// The loading dialog is shown before the network delete starts.
						showLoading()
					} catch (exception: Exception) {
						exception.printStackTrace()
						Logger.error(if (exception.message != null) exception.message!! else "")
					}
				}
				// If deletion fails, the stored key and the displayed link stay as they were, and
				// only the loading dialog is hidden.
				val deleted: Boolean = deleteShortLink(shortKey)
				if (!deleted) {
					withContext(Dispatchers.Main) { hideLoading() }
					showFailedToast()
				} else {
					var chatSession: ChatSession2? = null
					try {
						chatSession = JalbeRioDb.getDatabase().spaceDao().getSource(peerId)
					} catch (e: Exception) {
					}
					if (chatSession != null) {
						// The stored key is cleared before regeneration, so a later load generates
						// a new link even if setCommunityLink fails.
						chatSession.shortInviteKey = ""
						JalbeRioDb.getDatabase().spaceDao().insertEntity(chatSession)
					}
					shortKey = ""
					// Passing true makes success and error results show a toast.
					setCommunityLink(true)
				}
			} catch (e: Exception) {
				e.printStackTrace()
				Logger.error(if (e.message != null) e.message!! else "")
			}
		}
	}

	fun setCommunityLink(needToast: Boolean = false) {
		lifecycleScope.launch(Dispatchers.IO) {
			if (AppStatusManager.isProcessKilled()) return@launch
			try {
				// Returns before the loading dialog is shown, so nothing on screen changes.
				if (AppStatusManager.isAppInvalid()) return@launch
				withContext(Dispatchers.Main) {
					if (AppStatusManager.isProcessKilled()) return@withContext
					try {
						showLoading()
					} catch (exception: Exception) {
						exception.printStackTrace()
						Logger.error(if (exception.message != null) exception.message!! else "")
					}
				}
				// An empty native buffer hides the loading dialog and stops, leaving the current
				// link in place.
				val buffer =
					NativeClassHolder.instance.osnCommunityCreateLink(peerId)
				if (!hasContent(buffer)) {
					withContext(Dispatchers.Main) { hideLoading() }
					return@launch
				}
				longLink = buffer.byteArrayToString()
				Logger.debug("space long link id:[" + peerId + "] link:" + longLink)
				val contact = ConnectionRepository.fetchContactInfo(peerId)
				val myContact = ConnectionRepository.fetchContactInfo(AppConstants.myPeerId)
				// Holds the long link, the space contact's name and uid, the current user's name,
				// and Int.MAX_VALUE signed with the link; missing contacts give null fields.
				val inviteLinkEntity =
					InviteLinkEntity(
						longLink,
						if (contact == null) null else contact.displayName,
						if (contact == null) null else contact.uid,
						if (myContact == null) null else myContact.displayName,
						Int.MAX_VALUE,
						createLinkSignature(longLink, Int.MAX_VALUE)
					)
				// The request is built with postShortLink; the success and error handlers below
				// are registered on the same callbacks object.
				launchRequest { callbacks: RequestCallbacks<InviteLinkPostResponse> ->
					callbacks.setCall(
						InviteServiceFactory.create(
							InviteLinkService::class.java
						).postShortLink(inviteLinkEntity)
					)
					callbacks.setOnSuccess { response: InviteLinkPostResponse? ->
						if (response == null) {
							// A null response only closes the loading dialog and shows no toast.
							loadingDialog?.dismissWithCheck()
							return@setOnSuccess
						}
						lifecycleScope.launch(Dispatchers.IO) {
							if (AppStatusManager.isProcessKilled()) return@launch
							try {
								val entity: InviteLinkEntity? =
									awaitLongLink(response.key)
								withContext(Dispatchers.Main) {
									if (AppStatusManager.isProcessKilled()) return@withContext
									try {
										if (entity != null) {
											// A mismatch means the key belongs to a different long
											// link than the last one created here, so the UI keeps
											// its current link.
											if (entity.longLink == longLink) {
												shortKey = response.key
												shortLink = getShareBaseUrl() + "?g=" + response.key
												shortShareText =
													String.format(
														getString(StringResourceIds.JOIN_ME_ON_JALBERIO_SHORT),
														getShareBaseUrl()
													) + "?g=" + response.key
												longShareText =
													String.format(
														getString(StringResourceIds.JOIN_ME_ON_JALBERIO),
														getShareBaseUrl()
													) + "?g=" + response.key
												edit.setText(shortLink)
												editContainer.setSelected(true)
												share.setEnabled(edit.getText().toString().length > 0)
												Logger.debug("invite short link[$shortShareText]")
											}
											val threadName = Thread.currentThread().getName()
											Logger.debug("retrofit onSuccess:[$response] thread[$threadName]")
											// The success toast depends only on entity being
											// non-null, so it also appears when the long links
											// differ.
											if (needToast) showSuccessToast()
										}
										// Runs on every path through this block, so the loading
										// dialog is hidden whether or not the link changed.
										hideLoading()
									} catch (e: Exception) {
										e.printStackTrace()
										Logger.error(if (e.message != null) e.message!! else "")
									}
								}
								// store the new short key on the IO thread
								withContext(Dispatchers.IO) {
									if (AppStatusManager.isProcessKilled()) return@withContext
									// Persistence uses the same check as the UI update, so only a
									// verified key is stored.
									if (entity == null || entity.longLink != longLink) return@withContext
									var chatSession: ChatSession2? = null
									try {
										chatSession =
											JalbeRioDb.getDatabase().spaceDao()
												.getSource(peerId)
									} catch (e: Exception) {
									}
									try {
										if (chatSession == null) {
											// With no existing row, a new entity is created from
											// peerId and an empty second argument.
											chatSession =
												ChatSession2(peerId, "")
										}
										chatSession.shortInviteKey = response.key
										// insertEntity saves both new and existing rows.
										JalbeRioDb.getDatabase().spaceDao()
											.insertEntity(chatSession)
									} catch (e: Exception) {
										e.printStackTrace()
										Logger.error(if (e.message != null) e.message!! else "")
									}
								}
							} catch (e: Exception) {
								e.printStackTrace()
								Logger.error(if (e.message != null) e.message!! else "")
							}
						}
					}
					callbacks.setOnError { error_message: String?, code_status: Int ->
						Logger.error("retrofit onFailed code[$code_status] error[$error_message] thread[" + Thread.currentThread()
							.getName() + "]")
						loadingDialog?.dismissWithCheck()
						if (needToast) {
							// A 500 status shows the expired-link message, and any other code
							// shows the generic failure; neither toast appears unless needToast is
							// set.
							if (code_status == 500) {
								showResToast(StringResourceIds.ACCOUNT_LINK_EXPIRED)
							} else {
								showFailedToast()
							}
						}
					}
				}
			} catch (e: Exception) {
				e.printStackTrace()
				Logger.error(if (e.message != null) e.message!! else "")
			}
		}
	}

	override fun setStatusBar() {
		val bar = ImmersionBar.with(this, false)
		// A light theme gets dark status bar icons, and a dark theme gets light ones.
		bar!!.statusBarDarkFont(!isDarkTheme())
		bar.statusBarColorInt(getThemeColor(ColorIds.setting_item_bg_color))
		bar.navigationBarColorInt(getThemeColor(ColorIds.setting_item_bg_color))
		bar.init()
	}

	companion object {
		/**
		 * Stores peerId under the extra key that onCreate reads.
		 */
		fun start(context: Context, peerId: Int) {
			val intent = Intent(context, SpaceLinkShareActivity::class.java)
			intent.putExtra("intent_peer_id", peerId)
			context.startActivity(intent)
		}
	}
}
