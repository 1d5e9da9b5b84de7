/*
 * Reads and writes the current user's profile and contacts' profiles through
 * NativeClassHolder.instance, and uses Moshi to turn the JSON bytes it returns into data objects.
 * Reads go through fetchProfile, which wraps the native call in fetchProfileCompat. That call can
 * answer directly or through a callback. fetchProfile then fills in a missing uid for contact
 * peers and moves the user's own v 0 profile to v 1, writing it back. Each update method follows
 * one pattern on the IO dispatcher: fetch the own profile, edit its space, task or flag bits, then
 * send it through uploadProfileWithoutCommunity. Several reads and updates also write the
 * space-enabled and NSFW switches into WmApp, and the gender and location lists fill name-to-id
 * maps that the reverse lookups read later.
 */
package com.jalberio.im.component.profile.model

import android.text.TextUtils
import logging.Logger
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.tencent.mmkv.MMKV
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.chat.data.Contact
import android.graphics.BitmapFactory
import com.jalberio.im.component.connections.model.ConnectionRepository
import com.jalberio.im.component.utils.MediaSaver
import com.jalberio.im.component.profile.data.GenderData
import com.jalberio.im.component.profile.data.GreetingData
import com.jalberio.im.component.profile.data.LocationData
import com.jalberio.im.component.profile.data.ProfileData
import com.jalberio.im.component.profile.data.ProfileDataWithoutCommunity
import com.jalberio.im.component.profile.data.SpaceData
import com.jalberio.im.component.profile.data.TaskData
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.KvType
import com.jalberio.im.component.utils.extension.RelationUtils
import com.jalberio.im.component.utils.extension.bytesToString
import com.jalberio.im.component.utils.extension.defaultKv
import com.jalberio.im.component.utils.extension.openGraphKv
import com.jalberio.im.component.utils.extension.hasMoreThanTwoBytes
import com.jalberio.im.component.utils.extension.hasNonNullBytes
import com.jalberio.im.component.utils.extension.loadAvatarBytes
import com.jalberio.im.component.utils.extension.putKv
import com.jalberio.im.component.utils.extension.stringToUtf8Bytes
import com.jalberio.im.component.utils.extension.notifyChatListChanged
import com.jalberio.sdk.deso.OsnReceiver
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import Peers.NativeClassHolder
import Peers.AppConstants
import Peers.ByteChecks
import Peers.FlagBits

/**
 * Besides the Moshi instance and the two lookup maps, it keeps no state of its own. Every call
 * goes back to the native layer, and getGreetingByLink also reads and writes a kv cache.
 */
object ProfileRepository {
    /**
     * A single Moshi instance is shared by the whole object. Each method builds the adapter it
     * needs from it on every call.
     */
    private val moshi = Moshi.Builder().build()
    /**
     * Maps display name to gender id and is filled only by fetchGenderList. getGenderIdByName
     * returns 0 for any name that list has not supplied yet, so the list has to be fetched first.
     * Later fetches overwrite entries with the same name and never remove old ones.
     */
    private val genderMap = HashMap<String, Int>()
    /**
     * Maps display name to location id and is filled only by fetchLocationList.
     * getLocationIdByName reads it and returns 0 for names it has not seen.
     */
    private val locationMap = HashMap<String, Int>()

    /**
     * Defaults to the current user's own peer id. Returns null when the native fetch throws or
     * gives back no content.
     */
    suspend fun fetchProfile(peerId: Int = AppConstants.SELF_PEER_ID): ProfileData? {
        val fetchProfile = fetchProfileCompat(peerId)

        if (RelationUtils.isContactPeer(peerId)) {
            if (fetchProfile?.uid.isNullOrEmpty()) {
                fetchProfile?.apply {
                    // A contact profile that came back without a uid takes the uid from
                    // ConnectionRepository's contact info, so the current-user check below can
                    // match on it.
                    val fetchContactInfo = ConnectionRepository.fetchContactInfo(peerId)
                    this.uid = fetchContactInfo?.uid
                }
            }
        }

        // 检查是否是自己的数据
        fetchProfile?.apply {
            // Only the current user's own profile is migrated. A profile whose v is null is
            // returned untouched, with no migration and no upload.
            if (RelationUtils.isCurrentUser(uid)) {
                if (this.v == null) {
                    return fetchProfile
                }
                // Migrates from v 0 to v 1 and turns on ALLOW_REQ_FROM_GROUP with a bitwise or.
                // Because of the safe call, a null flag stays null.
                if (this.v == 0) {
                    // v0 change to v1
                    this.v = 1
                    this.flag = this.flag?.or(FlagBits.ALLOW_REQ_FROM_GROUP)

                    // If isAllowedByMask on the new flag and v disagrees with the space enable
                    // setting, the ALLOW_REQ_FROM_SPACE bit is toggled once with xor. A profile
                    // without space data counts as enabled.
                    if (RelationUtils.isAllowedByMask(this.flag, this.v ?: 0)
                        != isContactSpaceEnabled(fetchProfile)
                    ) {
                        this.flag = this.flag?.xor(FlagBits.ALLOW_REQ_FROM_SPACE)
                    }

                    // The migrated profile is uploaded at once. The upload result is ignored, and
                    // the locally migrated copy is returned whether or not the upload succeeded.
                    uploadProfileWithoutCommunity(fetchProfile)
                }
            }
        }

        return fetchProfile
    }

    /**
     * Null in gives null out. Otherwise it copies into ProfileDataWithoutCommunity the fields that
     * go into an upload, so any other ProfileData fields, such as peerInfo, never reach the native
     * setter. The argument order has to match that class's constructor.
     */
    private fun fetchUserProfileByWholeProfile(profile: ProfileData?): ProfileDataWithoutCommunity? {
        if (profile == null) return null
        return ProfileDataWithoutCommunity(
            profile?.name,
            profile?.gender,
            profile?.location,
            profile?.wallet,
            profile?.space,
            profile?.task,
            profile?.genderLocal,
            profile?.locationLocal,
            profile?.uid,
            profile?.expired,
            profile?.peer,
            profile?.flag,
            profile?.v,
        )
    }


    /**
     * Turns the native profile call into a suspend function. The native call returns JSON directly
     * and can also deliver it through the OsnReceiver callback. Both paths parse the bytes the
     * same way, and for the current user both refresh WmApp's space and NSFW switches before
     * resuming.
     */
    private suspend fun fetchProfileCompat(peerId: Int): ProfileData? = suspendCancellableCoroutine<ProfileData?> { cont ->
        // Resume only once, whichever of the callback or the direct result comes first
        var delay = false
        try {
            var result: ProfileData? = null
            val adapter = moshi.adapter(ProfileData::class.java)
            val bytes = NativeClassHolder.instance.osnContactProfile(
                peerId,
                object : OsnReceiver {
                    override fun onCallback(bytes: ByteArray) {
                        Logger.info(
                            """fetchProfile json peerId[$peerId] onCallback:
                            ${bytes.bytesToString()}
                        """.trimIndent()
                        )
                        // When the callback bytes carry no content, parsing is skipped and the
                        // continuation resumes with whatever result already holds.
                        if (bytes.hasNonNullBytes()) {
                            result = adapter.fromJson(bytes.bytesToString())

                            if (RelationUtils.isCurrentUser(result?.uid)) {
                                isSelfSpaceEnabled(result)
                                isSelfSpaceAllowNSFW(result)
                            }
                        }
                        if (!delay) {
                            cont.resume(result)
                            delay = true
                            cont.cancel()
                        }
                    }
                },
            )
            Logger.info(
                """fetchProfile json peerId[$peerId] json: 
                    ${bytes.bytesToString()}
                """.trimIndent()
            )
            // The direct return value is checked, parsed and applied to WmApp exactly like the
            // callback bytes above.
            if (bytes.hasNonNullBytes()) {
                result = adapter.fromJson(bytes.bytesToString())

                if (RelationUtils.isCurrentUser(result?.uid)) {
                    isSelfSpaceEnabled(result)
                    isSelfSpaceAllowNSFW(result)
                }
            }
            if (!delay) {
                cont.resume(result)
                delay = true
                cont.cancel()
            }
        } catch (e: Exception) {
            // Any exception resumes with null unless a result was already delivered, including a
            // JSON parse failure or an error thrown by the native call.
            Logger.debug("fetchProfile exception: $e")
            if (!delay) {
                delay = true
                cont.resume(null)
            }
        }
    }

    /**
     * Asks the native layer for a link to the user's own profile, passing ttl straight through.
     * When the reply has no content, the result is an empty string, never null.
     */
    fun fetchSelfLink(ttl: Int): String {
        val bytes = NativeClassHolder.instance.osnUserCreateLink(ttl)
        if (bytes.hasNonNullBytes()) {
            return bytes.bytesToString()
        }
        return ""
    }

    /** Saves avatar image bytes to the gallery as a JPEG; false when they don't decode. */
    fun saveAvatarToFile(avatarBytes: ByteArray, needToast: Boolean): Boolean {
        val bitmap = BitmapFactory.decodeByteArray(avatarBytes, 0, avatarBytes.size) ?: return false
        // Success means MediaSaver gave back a non-empty value. An empty result counts as a failed
        // save.
        return MediaSaver.saveBitmapAsJpeg(WmApp.appContext, bitmap, needToast).isNotEmpty()
    }

    /**
     * Resolves a profile from a shared link and returns null in any of these cases: the app is
     * marked invalid, the native side is not initialized, the link is null or empty, or the reply
     * fails hasMoreThanTwoBytes.
     */
    fun fetchProfileByLink(link: String?) : ProfileData? {
        if (AppStatusManager.isAppInvalid() || !WmApp.isDesoInitialized) {
            return null
        }
        if (link.isNullOrEmpty()) {
            return null
        }
        val adapter = moshi.adapter(ProfileData::class.java)
        val bytes = NativeClassHolder.instance.osnContactLinkIntro(link.stringToUtf8Bytes())
        Logger.info("fetchProfileByLink json ready link:$link")
        if (bytes.hasMoreThanTwoBytes()) {
            Logger.info("fetchProfileByLink json :" + bytes.bytesToString())
            val result = adapter.fromJson(bytes.bytesToString())

            // Fields from the nested peerInfo override the top-level ones only when they carry a
            // value: strings must be non-empty, peer must be 0 or more, and gender and location
            // must be above 0. For example, a peerInfo gender of 0 keeps the top-level gender,
            // while a peer of 0 replaces it.
            result?.peerInfo?.apply {
                if (this.peer != null) {
                    if (this.peer!!.toInt() >= 0) {
                        result.peer = this.peer!!.toInt()
                    }

                    // The WmApp switches are refreshed only when peerInfo has a peer. This check
                    // uses the top-level uid, because peerInfo's uid is copied in only afterwards.
                    if (RelationUtils.isCurrentUser(result.uid)) {
                        isSelfSpaceEnabled(result)
                        isSelfSpaceAllowNSFW(result)
                    }
                }

                if (this.uid != null && this.uid!!.length > 0) {
                    result.uid = this.uid
                }
                if (this.name != null && this.name!!.length > 0) {
                    result.name = this.name
                }
                if (this.gender != null && this.gender!!.toInt() > 0) {
                    result.gender = this.gender!!.toInt()
                }
                if (this.genderLocal != null && this.genderLocal!!.length > 0) {
                    result.genderLocal = this.genderLocal
                }
                if (this.location != null && this.location!!.toInt() > 0) {
                    result.location = this.location!!.toInt()
                }
                if (this.locationLocal != null && this.locationLocal!!.length > 0) {
                    result.locationLocal = this.locationLocal
                }
            }
            return result
        }
        return null
    }

    /**
     * Returns an empty string while the app is invalid, without calling the native layer.
     * Otherwise it returns the native bytes as a string.
     */
    fun getLongUidByPeerId(peerId: Int) : String = if (AppStatusManager.isAppInvalid()) {
        ""
    } else {
        NativeClassHolder.instance.osnContactOpenAddress(peerId).bytesToString()
    }

    /**
     * Does nothing while the app is invalid. The chat-list notification is sent after the native
     * clear, so listeners read the cleared state.
     */
    fun clearChatHistory(id: Int) {
        if (AppStatusManager.isAppInvalid()) {
            return
        }
        NativeClassHolder.instance.osnChatClearHistory(id, Long.MAX_VALUE, 0)
        notifyChatListChanged()
    }

    /**
     * Accepts Any? and does nothing unless the argument is a String path. The upload runs on the
     * app scope's IO dispatcher, so the caller never learns the outcome directly.
     */
    fun uploadSelfAvatar(path: Any?) {
        if (path == null || path !is String) {
            return
        }
        WmApp.appScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                val isSuccess = NativeClassHolder.instance.osnUserSetAvatar(loadAvatarBytes(path))
                if (isSuccess) {
                    // Success is reported only through the event_my_avatar_changed bus event,
                    // posted after a 500 ms delay. Failures and exceptions reach only the log.
                    LiveEventBus.get(
                        "event_my_avatar_changed",
                        Boolean::class.javaObjectType
                    )
                        .postDelay(true, 500)
                }
                Logger.info("uploadAvatar isSuccess:$isSuccess")
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
    }

    /**
     * Serializes the profile in its reduced ProfileDataWithoutCommunity form and sends it as UTF-8
     * JSON. It returns the native result, or false for null input, empty JSON or any exception.
     * Every update method below, and the v 0 migration, ends here.
     */
    fun uploadProfileWithoutCommunity(profileData: ProfileData?): Boolean {
        profileData ?: return false

        try {
            val adapter = moshi.adapter(ProfileDataWithoutCommunity::class.java)
            val json = adapter.toJson(fetchUserProfileByWholeProfile(profileData))
            if (json.isNullOrEmpty()) return false
            val result = NativeClassHolder.instance.osnUserSetProfile(json.stringToUtf8Bytes())

            Logger.info("setProfile result $result json:\n$json")

            return result
        } catch (e: Exception) {
            Logger.exception(e)
            return false
        }
    }

    /**
     * Returns null when the app is invalid, the uid is null or empty, or the native reply has no
     * content. Malformed JSON is not caught here, so Moshi's exception reaches the caller.
     */
    fun getGreetingByUid(uid: String?): GreetingData? {
        if (AppStatusManager.isAppInvalid()) {
            return null
        }
        if (uid.isNullOrEmpty()) {
            return null
        }
        val bytes = NativeClassHolder.instance.osnGreetingByUID(uid.stringToUtf8Bytes())
        val adapter = moshi.adapter(GreetingData::class.java)

        if (!bytes.hasNonNullBytes()) {
            return null
        }
        return adapter.fromJson(bytes.bytesToString())
    }

    /**
     * The native greeting is fetched on every call, but a cached JSON entry for the link wins.
     * With a cache hit, the cached copy is returned and the fresh bytes only refresh the cache in
     * the background. With a miss, the fresh bytes are parsed and returned, and also stored. So
     * the first lookup of a link shows current data, and each later lookup shows what the previous
     * lookup stored.
     */
    fun getGreetingByLink(link: String?): GreetingData? {
        if (AppStatusManager.isAppInvalid()) {
            return null
        }
        if (link.isNullOrEmpty()) {
            return null
        }

        // osnGreetingByLink bytes
        val bytes = NativeClassHolder.instance.osnGreetingByLink(link.stringToUtf8Bytes())

        val adapter = moshi.adapter(GreetingData::class.java)
        // The key is a fixed prefix plus the raw link text. Both putKv calls below build the same
        // string, which is how later calls find the entry.
        val cacheJsonKey = "profile_cache_kv_prefix_long_uid_$link"
        val kvType = KvType.DEFAULT
        val kv: MMKV = when (kvType) {
            KvType.DEFAULT -> defaultKv
            KvType.OPEN_GRAPH -> openGraphKv
        }
        val cacheJson = kv.getString(cacheJsonKey, "") as String
        Logger.info("kv cache getKV[$cacheJsonKey, $cacheJson] type[$kvType]")
        // A non-empty cached value is returned even when the native call has just given back no
        // content. In that case the background job writes nothing.
        if (cacheJson.length > 0) {
            WmApp.appScope.launch(Dispatchers.IO) {
                if (AppStatusManager.isProcessKilled()) return@launch
                try {
                    if (bytes.hasNonNullBytes()) {
                        val cacheJson = bytes.bytesToString()
                        Logger.debug("getGreetingByLink update cacheJson: $cacheJson")
                        putKv(
                            "profile_cache_kv_prefix_long_uid_$link",
                            cacheJson,
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.error(e.message ?: "")
                }
            }
            Logger.debug("getGreetingByLink from cacheJson: $cacheJson")
            return adapter.fromJson(cacheJson)
        } else {
            // With no cache entry and no native content, there is nothing to parse, so the result
            // is null.
            if (!bytes.hasNonNullBytes()) {
                return null
            }
            val result = adapter.fromJson(bytes.bytesToString())

            WmApp.appScope.launch(Dispatchers.IO) {
                if (AppStatusManager.isProcessKilled()) return@launch
                try {
                    if (bytes.hasNonNullBytes()) {
                        val cacheJson = bytes.bytesToString()
                        Logger.debug("getGreetingByLink update cacheJson: $cacheJson")
                        putKv(
                            "profile_cache_kv_prefix_long_uid_$link",
                            cacheJson,
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.error(e.message ?: "")
                }
            }
            return result
        }
    }

    /**
     * Sets the space enable switch on the user's own profile, creating SpaceData if it is missing,
     * and mirrors enable and NSFW mode into WmApp. Returns the upload result; null means the
     * process was killed or an exception was caught. A missing profile uploads nothing and gives
     * false.
     */
    suspend fun updateSpaceEnable(spaceEnabled: Boolean): Boolean? {
        return withContext(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) return@withContext null

            try {
                val fetchProfile = fetchProfile(AppConstants.SELF_PEER_ID)
                fetchProfile?.apply {
                    if (this.space == null) {
                        this.space = SpaceData(spaceEnabled)
                    } else {
                        this.space!!.enable = spaceEnabled
                    }
                    this.space?.apply {
                        WmApp.isSpaceEnabled = this.enable!!

                        // The mode is compared case-sensitively here, and a null mode sets isNSFW
                        // to false.
                        WmApp.isNSFW = this.mode == "allow_nsfw"
                    }
                    // The ALLOW_REQ_FROM_SPACE bit is toggled only when isAllowedByMask disagrees
                    // with spaceEnabled. For example, spaceEnabled true with the check reading
                    // false causes one xor, while agreement leaves the flag alone.
                    if (RelationUtils.isAllowedByMask(this.flag, this.v ?: 0)
                        != spaceEnabled
                    ) {
                        this.flag = this.flag?.xor(FlagBits.ALLOW_REQ_FROM_SPACE)
                    }
                }

                uploadProfileWithoutCommunity(fetchProfile)
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
                return@withContext null
            }
        }
    }

    /**
     * A profile without space data, or a null profile, counts as space-enabled.
     */
    fun isContactSpaceEnabled(profile: ProfileData?): Boolean {
        return profile?.space?.enable ?: true
    }

    fun isContactSpaceEnabled(contact: Contact?): Boolean {
        return contact?.space?.enable ?: true
    }

    /**
     * Fetches the own profile fresh each time and stores the outcome in WmApp.isSpaceEnabled. A
     * failed fetch counts as enabled.
     */
    suspend fun isSelfSpaceEnabled(): Boolean {
        val profile = fetchProfile()

        WmApp.isSpaceEnabled = profile?.space?.enable ?: true

        Logger.debug("social preference isSpaceEnabled WmApp.spaceEnabled[${WmApp.isSpaceEnabled}]")

        return WmApp.isSpaceEnabled
    }

    /**
     * Writes WmApp.isSpaceEnabled from the given profile as well as returning it. Missing space
     * data means enabled.
     */
    fun isSelfSpaceEnabled(profile: ProfileData?): Boolean {
        WmApp.isSpaceEnabled = profile?.space?.enable ?: true
        return WmApp.isSpaceEnabled
    }

    /**
     * The comparison ignores case, so a mode in any letter case counts as NSFW, while a null space
     * or mode gives false.
     */
    fun isSelfSpaceAllowNSFW(profile: ProfileData?): Boolean {
        WmApp.isNSFW = profile?.space?.mode.equals("allow_nsfw", true)
        return WmApp.isNSFW
    }

    /**
     * Sets the mode to allow_nsfw or to an empty string. If the profile has no space data, it
     * creates an enabled SpaceData. Both switches are then mirrored into WmApp before the upload.
     * Unlike updateSpaceEnable, it leaves the flag bits untouched. Null means the process was
     * killed or an exception was caught.
     */
    suspend fun updateSpaceMode(spaceNSFW: Boolean): Boolean? {
        return withContext(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) return@withContext null

            try {
                val fetchProfile = fetchProfile(AppConstants.SELF_PEER_ID)
                fetchProfile?.apply {
                    if (this.space == null) {
                        this.space = SpaceData(true, if (spaceNSFW) "allow_nsfw" else "")
                    } else {
                        this.space!!.mode = if (spaceNSFW) "allow_nsfw" else ""
                    }
                    this.space?.apply {
                        WmApp.isSpaceEnabled = this.enable!!

                        WmApp.isNSFW = this.mode!! == "allow_nsfw"
                    }
                }

                uploadProfileWithoutCommunity(fetchProfile)
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
                return@withContext null
            }
        }
    }

    /**
     * Adds a completed beginner task name to the own profile and uploads it. Every null produced
     * inside withContext becomes false through the elvis at the end, so the caller sees only true
     * or false. An empty name, a missing profile, a killed process or an exception all give false.
     */
    suspend fun updateTaskBeginnerConfig(taskComplete: String): Boolean {
        return withContext(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) return@withContext null

            try {
                if (taskComplete.isEmpty()) {
                    return@withContext false
                }
                fetchProfile(AppConstants.SELF_PEER_ID)?.apply {
                    val taskData = this.task ?: TaskData()
                    if (taskData.beginner.isNullOrEmpty()) {
                        taskData.beginner = arrayListOf(taskComplete)
                    } else {
                        taskData.beginner?.apply {
                            // Going through a HashSet drops duplicates, so re-adding a known name
                            // changes nothing but possibly the order. For example, [a, b] plus b
                            // still holds a and b.
                            val beginnerTask = this.toHashSet()
                            beginnerTask.add(taskComplete)
                            taskData.beginner = ArrayList(beginnerTask)
                        }
                    }
                    this.task = taskData
                }.let {
                    uploadProfileWithoutCommunity(it)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
                return@withContext null
            }
        } ?: false
    }

    /**
     * Applies the whole privacy screen in one upload. Each flag bit is toggled with xor only when
     * its RelationUtils check disagrees with the wanted value. Returns null for a killed process
     * or a caught exception.
     */
    suspend fun updatePrivacyConfig(
        spaceEnabled: Boolean,
        idPublic: Boolean,
        allowReqFromGroup: Boolean,
        allowReqFromSpace: Boolean
    ): Boolean? {
        return withContext(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) return@withContext null

            try {
                val fetchProfile = fetchProfile(AppConstants.SELF_PEER_ID)
                fetchProfile?.apply {
                    if (RelationUtils.isFlagEMatch(this.flag, this.v ?: 0)
                        != idPublic
                    ) {
                        this.flag = this.flag?.xor(FlagBits.ID_PUBLIC)
                    }

                    if (RelationUtils.isMaskSet(this.flag, this.v ?: 0)
                        != allowReqFromGroup
                    ) {
                        this.flag = this.flag?.xor(FlagBits.ALLOW_REQ_FROM_GROUP)
                    }

                    // The space bit is first compared with spaceEnabled, and allowReqFromSpace is
                    // consulted only when that already agrees, so at most one toggle happens. For
                    // example, with spaceEnabled true and allowReqFromSpace false, a check reading
                    // false is toggled toward spaceEnabled, and one reading true is toggled toward
                    // allowReqFromSpace.
                    if (RelationUtils.isAllowedByMask(this.flag, this.v ?: 0)
                        != spaceEnabled
                    ) {
                        this.flag = this.flag?.xor(FlagBits.ALLOW_REQ_FROM_SPACE)
                    } else {
                        if (RelationUtils.isAllowedByMask(this.flag, this.v ?: 0)
                            != allowReqFromSpace
                        ) {
                            this.flag = this.flag?.xor(FlagBits.ALLOW_REQ_FROM_SPACE)
                        }
                    }

                    // The space data is replaced rather than edited. Enable comes from
                    // spaceEnabled and the mode from the current WmApp.isNSFW, so the profile's
                    // own stored mode is not consulted.
                    run {
                        val space =
                            SpaceData(spaceEnabled, if (WmApp.isNSFW) "allow_nsfw" else "")
                        WmApp.isSpaceEnabled = space.enable!!
                        this.space = space
                    }
                }

                uploadProfileWithoutCommunity(fetchProfile)
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
                return@withContext null
            }
        }
    }

    /**
     * Toggles only the ID_PUBLIC bit, and only when isFlagEMatch disagrees with idPublic, then
     * uploads. Null means a killed process or a caught exception; false means a missing profile or
     * a failed upload.
     */
    suspend fun updatePrivacyUidAdding(idPublic: Boolean): Boolean? {
        return withContext(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) return@withContext null

            try {
                val fetchProfile = fetchProfile(AppConstants.SELF_PEER_ID)
                fetchProfile?.apply {
                    if (RelationUtils.isFlagEMatch(this.flag, this.v ?: 0)
                        != idPublic
                    ) {
                        this.flag = this.flag?.xor(FlagBits.ID_PUBLIC)
                    }
                }

                uploadProfileWithoutCommunity(fetchProfile)
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
                return@withContext null
            }
        }
    }

    /**
     * Parses the native gender list into display names and records each name's id in genderMap,
     * storing a null id as 0. Entries with an empty name are skipped entirely. Returns null when
     * there are no bytes, when the list is empty, or on any exception.
     */
    fun fetchGenderList(): Array<String>? {
        try {
            val genderType = Types.newParameterizedType(MutableList::class.java, GenderData::class.java)
            val genderAdapter = moshi.adapter<List<GenderData>>(genderType)
            val genderList = NativeClassHolder.instance.osnMediaGenderNames()

            if (!genderList.hasNonNullBytes()) return null

            val genderArr = genderAdapter.fromJson(genderList.bytesToString())

            val resultLst = arrayListOf<String>()
            if (genderArr == null || genderArr.isEmpty()) {
                Logger.debug("getGenderList genderArr $genderArr")
                return null
            } else {
                val genderSize = genderArr.size
                for (i in 0 until genderSize) {
                    var name = genderArr[i].name ?: ""
                    val genderId = genderArr[i].genderId
                    if (!TextUtils.isEmpty(name)) {
                        resultLst.add(name)
                        genderMap[name] = genderId ?: 0
                    }
                }
            }

            return resultLst.toTypedArray()
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.debug("getGenderList Exception $e")
        }
        return null
    }

    /**
     * Works like fetchGenderList with one difference: an entry with an empty name gets the name
     * getLocationById returns for its id. That entry is kept even when the lookup also gives an
     * empty string, so the map can gain an empty-string key.
     */
    fun fetchLocationList(): Array<String>? {
        try {
            val locationType = Types.newParameterizedType(MutableList::class.java, LocationData::class.java)
            val locationAdapter = moshi.adapter<List<LocationData>>(locationType)
            val locList = NativeClassHolder.instance.osnSysLocationsNearby()

            if (!locList.hasNonNullBytes()) {
                Logger.debug("location getSelfLocation locationArr is null, osnSysLocationsNearby result bytes are null")
                return null
            }

            val locationsJson = locList.bytesToString()

            val locationArr = locationAdapter.fromJson(locationsJson)

            val resultLst = arrayListOf<String>()
            if (locationArr == null || locationArr.isEmpty()) {
                Logger.debug("location getSelfLocation locationArr is null, json:$locationsJson")
                Logger.d("location getSelfLocation null")
                return null
            } else {
                val size = locationArr.size
                for (i in 0 until size) {
                    var name = locationArr[i].name ?: ""
                    val locationId = locationArr[i].locationId
                    if (TextUtils.isEmpty(name)) {
                        name = getLocationById(locationId)
                    }
                    locationMap[name] = locationId ?: 0
                    resultLst.add(name)
                }
                Logger.debug("location list getSelfLocation locationArr" + locationArr)
            }

            return resultLst.toTypedArray()
        } catch (e: Exception) {
            Logger.debug("location getSelfLocation Exception" + e)
        }
        return null
    }

    /**
     * Returns null for a null id or when ByteChecks rejects the reply. The name is not added to
     * genderMap.
     */
    fun getGenderById(genderId: Int?): String? {
        if (genderId != null) {
            val bytes =  NativeClassHolder.instance.osnMediaGenderName(genderId.toInt())
            if (!ByteChecks.isValid(bytes)) return null
            val genderById = bytes.bytesToString()
            Logger.info("getSelfGenderById $genderById")
            return genderById
        }
        return null
    }

    /**
     * Resolves only names seen by the last fetchGenderList. Unknown names give 0, the same value
     * stored for a null id.
     */
    fun getGenderIdByName(genderLocal: String) : Int {
        return genderMap[genderLocal] ?: 0
    }

    /**
     * Unlike getGenderById, this returns an empty string rather than null when there is no id or
     * no content. fetchLocationList relies on that to fill nameless entries.
     */
    fun getLocationById(locationId: Int?): String {
        if (locationId != null) {
            val locationBytes =  NativeClassHolder.instance.osnMediaLocationName(locationId.toInt())
            if (!locationBytes.hasNonNullBytes()) return ""
            val locationByLocationId = locationBytes.bytesToString()
            Logger.info("getSelfLocationById $locationByLocationId")
            return locationByLocationId
        }
        return ""
    }

    /**
     * Resolves only names recorded by fetchLocationList and falls back to 0 otherwise. That
     * includes the empty-string key when a nameless entry's lookup found nothing.
     */
    fun getLocationIdByName(locationLocal: String) : Int {
        return locationMap[locationLocal] ?: 0
    }
}
