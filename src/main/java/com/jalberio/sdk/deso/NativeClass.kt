/*
 * Declares the JVM side of a JNI bridge: every function below is an external instance method whose
 * body lives in the native library deso-lib, which the companion's init block loads when
 * NativeClass is first initialised, before any of them can run. Callers create a NativeClass and
 * call these methods directly. Arguments and results cross only as byte arrays, int arrays, object
 * arrays and primitives, and callbacks go out as OsnReceiver, OsnEventReceiver and
 * OsnMessageReceiver objects. No Kotlin code here checks, converts or caches anything, so each
 * declaration's name, class, package and parameter types must stay in step with the native
 * symbols.
 */
package com.jalberio.sdk.deso

/**
 * Holds no fields, so instances are interchangeable; the functions still need an instance because
 * they are not static, and the native side receives it as the this object. Each call runs
 * synchronously on the calling thread, so any blocking inside native code blocks that thread.
 */
class NativeClass {
    companion object {
        init {
            // On Android this resolves to libdeso-lib.so; if it cannot be found or loaded,
            // UnsatisfiedLinkError propagates out of class initialisation, and later uses of
            // NativeClass fail with NoClassDefFoundError instead.
            System.loadLibrary("deso-lib")
        }
    }

    /**
     * Linking is lazy: a declaration with no matching native symbol fails with
     * UnsatisfiedLinkError only on its first call, not at load. The symbol is matched by JNI name
     * or native registration, with a signature taken from the Kotlin types: ByteArray is byte[],
     * IntArray is int[], Array<ByteArray> is byte[][], Long is a 64-bit jlong and Boolean a
     * jboolean. Changing a type, the parameter order or a name here needs the same change on the
     * native side.
     */
    external fun osnVersion(): ByteArray
    external fun osnSetClientVersion(cur_ver: ByteArray): Boolean
    /**
     * The four directories cross as raw bytes with no conversion here, so the caller decides how
     * each path is encoded.
     */
    external fun osnInit(root_data_dir: ByteArray, root_temp_dir: ByteArray, root_res_dir: ByteArray, root_download_dir: ByteArray, device_model: Int): Boolean
    external fun osnTerm()
    /**
     * The receiver object itself is handed over; OsnEventReceiver's single method takes its
     * payload as a ByteArray, and OsnMessageReceiver's method also takes an Int entity id.
     */
    external fun osnSetEventReceiver(receiver: OsnEventReceiver)
    external fun osnSetMessageReceiver(receiver: OsnMessageReceiver)
    external fun osnSetNetworkDevMode(mode: Int)
    /**
     * Four positional Booleans of one type, so swapping two still compiles; named arguments at
     * Kotlin call sites keep them in the right slots.
     */
    external fun osnSetNetworkState(is_cell_connection: Boolean, enable_media_ae: Boolean, enable_cell_ldu: Boolean, enable_send_supernode: Boolean)
    external fun osnDeviceSetLocale(locale: Int)
    external fun osnDeviceGetLocale(): Int
    external fun osnDeviceSetTimezone(tz: Int)
    external fun osnDeviceGetTimezone(): Int
    external fun osnDeviceEnableContinuousNotification(enable: Boolean)
    external fun osnDeviceSetPushIdentifier(id_device: ByteArray): Boolean
    external fun osnDeviceSetPushConfig(enable_send: Boolean, enable_recv: Boolean, enable_debug: Boolean): Boolean
    external fun osnDeviceRemoteOnlieCount(): Int
    external fun osnDeviceRemoteLoginState(device_id: ByteArray): ByteArray
    external fun osnDeviceRemoteLoginPupolate(): ByteArray
    external fun osnDeviceRemoteLoginArchive(device_id: ByteArray): Boolean
    external fun osnDeviceRemoteLogout(device_id: ByteArray): Boolean
    external fun osnSysStatus(): ByteArray
    external fun osnSysVerify(content: ByteArray, pk_str: ByteArray, sig_str: ByteArray): Boolean
    external fun osnSysLocationCountryCode(): ByteArray
    external fun osnSysLocationsNearby(): ByteArray
    external fun osnSysAwaken()
    external fun osnRecvPushData(data_base64: ByteArray): ByteArray
    external fun osnSysMnemonicAutoComplete(prefix: ByteArray): ByteArray
    external fun osnSysBenchmark(multicore: Boolean = false): ByteArray
    external fun osnSysBenchmarkAbort(): Boolean
    external fun osnSysDiagnosis(): ByteArray
    external fun osnSysFormatLargeNumber(num: Long): ByteArray
    external fun osnSysTime(): Long
    external fun osnSysMessageSyncrate(): Int
    external fun osnSysUpgradeStatus(): ByteArray
    external fun osnSysRecyleStorage()
    external fun osnSysRecyleStorageProgress(): Int

    external fun osnUserCount(): Int
    external fun osnUserGetIndex(): Int
    external fun osnUserAutoLoginAvailable(idx: Int): Int
    external fun osnUserAutoLogin(idx: Int): Boolean
    external fun osnUserVerifyPasscode(passcode: ByteArray): Boolean
    external fun osnUserChangePasscode(passcode_old: ByteArray, passcode_new: ByteArray): Boolean
    external fun osnUserLogin(idx: Int, passcode: ByteArray): Boolean
    external fun osnUserLogout(): Boolean
    external fun osnUserGetName(idx: Int): ByteArray
    external fun osnUserGetAvatar(idx: Int): ByteArray
    external fun osnUserCreateLink(idx: Int): ByteArray
    external fun osnUserGetMnemonic(passcode: ByteArray): ByteArray
    external fun osnUserSetProfile(profile: ByteArray): Boolean
    external fun osnUserNuke(passcode: ByteArray): Boolean
    external fun osnUserSignature(content: ByteArray): ByteArray
    external fun osnSocialViewBind(view_id: Int, peer_id: Int)
    external fun osnSocialViewHas(view_id: Int, peer_id: Int): Boolean
    external fun osnSocialViewUnbind(view_id: Int, peer_id: Int)
    external fun osnSocialViewMastermode(enter: Boolean)
    external fun osnUserKvs4SK(): ByteArray
    external fun osnUserCreate(passcode: ByteArray): Boolean
    external fun osnUserSetAvatar(avatar: ByteArray): Boolean
    external fun osnUserRemove(idx: Int): Boolean

    external fun osnBlocklistControl(json: ByteArray): ByteArray
    external fun osnGreetingByUID(uid: ByteArray): ByteArray
    external fun osnGreetingByLink(link: ByteArray): ByteArray

    external fun osnWebrtcOffer(entity_id: Int, sdp_offer: ByteArray, countdown: Int): Boolean
    external fun osnWebrtcAnswer(entity_id: Int, sdp_answer: ByteArray): Boolean
    external fun osnWebrtcCandidates(entity_id: Int, sdp_candidates: ByteArray): Boolean
    external fun osnWebrtcClean(entity_id: Int): Boolean
    external fun osnWebrtcStart(entity_id: Int): Boolean
    external fun osnWebrtcClose(entity_id: Int): Boolean
    external fun osnWebrtcGetState(entity_id: Int): Int
    external fun osnWebrtcGetSpd(entity_id: Int, index: Int): ByteArray
    external fun osnWebrtcReject(entity_id: Int): Boolean
    external fun osnWebrtcListServer(): ByteArray

    external fun osnChatSession(entity_id: Int): ByteArray
    external fun osnChatPopulateInfo(type: Int): ByteArray
    external fun osnChatGetEntityId(peer_id: Int): Int
    external fun osnChatActive(entity_id: Int): Boolean
    /**
     * The osnChatSend functions share one shape: an IntArray of entity ids, then app, action and
     * ttl_sec, then the payload, then countdown and the quote_timestamp, quote_msg_crc and
     * quote_sender triple, with an Int result. osnChatSendRevoke differs by taking a single entity
     * Int and no action or payload. The same quote triple appears again in the feed calls.
     */
    external fun osnChatSendText(entity_array: IntArray, app: Int, action: Int, ttl_sec: Int, text: ByteArray, countdown: Int, quote_timestamp: Long, quote_msg_crc: Long, quote_sender: ByteArray): Int
    external fun osnChatSendLocation(entity_array: IntArray, app: Int, action: Int, ttl_sec: Int, latitude: Double, longitude: Double, altitude: Double, preview: ByteArray, preview_width: Int, preview_height: Int, description: ByteArray, countdown: Int, quote_timestamp: Long, quote_msg_crc: Long, quote_sender: ByteArray): Int
    external fun osnChatSendHyperLink(entity_array: IntArray, app: Int, action: Int, ttl_sec: Int, text: ByteArray, link: ByteArray, countdown: Int, quote_timestamp: Long, quote_msg_crc: Long, quote_sender: ByteArray): Int
    external fun osnChatSendAudio(entity_array: IntArray, app: Int, action: Int, ttl_sec: Int, audio_type: Int, duration: Int, audio: ByteArray, countdown: Int, quote_timestamp: Long, quote_msg_crc: Long, quote_sender: ByteArray): Int
    /**
     * cookie's default of 0 is supplied on the Kotlin side, as with osnSysBenchmark. Apart from
     * filehash_opt and cookie, the parameter list matches osnChatSendFileByHvs position for
     * position.
     */
    external fun osnChatSendFileByMlt(entity_array: IntArray, app: Int, action: Int, ttl_sec: Int, filepath: ByteArray, description: ByteArray, preview_width: Int, preview_height: Int, preview: ByteArray, filehash_opt: ByteArray, countdown: Int, quote_timestamp: Long, quote_msg_crc: Long, quote_sender: ByteArray, cookie: Long = 0): Int
    external fun osnChatSendFileByHvs(entity_array: IntArray, app: Int, action: Int, ttl_sec: Int, filepath: ByteArray, description: ByteArray, preview_width: Int, preview_height: Int, preview: ByteArray, countdown: Int, quote_timestamp: Long, quote_msg_crc: Long, quote_sender: ByteArray): Int
    /**
     * preview, hd and raw are each followed by their own width and height, while thumbnail has no
     * size, so six adjacent Ints can be mixed up without a compile error.
     */
    external fun osnChatSendPhoto(entity_array: IntArray, app: Int, action: Int, ttl_sec: Int, raw_type: Int, animated: Boolean, thumbnail: ByteArray, preview: ByteArray, preview_width: Int, preview_height: Int, hd: ByteArray, hd_width: Int, hd_height: Int, raw: ByteArray, raw_width: Int, raw_height: Int, countdown: Int, quote_timestamp: Long, quote_msg_crc: Long, quote_sender: ByteArray): Int
    /**
     * flags and objects cross as separate arrays, and nothing here checks that their lengths
     * agree.
     */
    external fun osnChatSendComplex(entity_array: IntArray, app: Int, action: Int, ttl_sec: Int, json: ByteArray, tiny_blob_in_msg: ByteArray, flags: IntArray, objects: Array<ByteArray>, countdown: Int, quote_timestamp: Long, quote_msg_crc: Long, quote_sender: ByteArray): Int
    external fun osnChatSendRevoke(entity: Int, app: Int, ttl_sec: Int, quote_timestamp: Long, quote_msg_crc: Long, quote_sender: ByteArray): Int
    external fun osnChatGetHistory(entity_id: Int, begin_time: Long, end_time: Long, max_mum: Int, media_filter: Boolean): ByteArray
    external fun osnChatGetGreetingHistory(greeting_base64: ByteArray): ByteArray
    external fun osnChatGetUnreadCount(entity_id: Int): Int
    external fun osnChatGetUnreadGreetingCount(): Int
    external fun osnChatSetLastReadTime(entity_id: Int, time: Long): Int
    external fun osnChatClearHistory(entity_id: Int, begin_time: Long, end_time: Long): Boolean
    external fun osnChatNukeHistory(entity_id: Int): Boolean
    external fun osnChatNukeGreetingHistory(greeting_base64: ByteArray): Boolean
    external fun osnChatArchiveHistory(entity_id: Int): Boolean
    external fun osnChatRemoveHistory(entity_id: Int, time: Long, sender: Int, msg_crc: Long): Boolean
    /**
     * This and the ByAddress form take the same entity, time and msg_crc key and differ only in
     * the sender: an Int id here, raw bytes there.
     */
    external fun osnChatSearchHistory(entity_id: Int, time: Long, sender: Int, msg_crc: Long): ByteArray
    external fun osnChatSearchHistoryByAddress(entity_id: Int, time: Long, sender: ByteArray, msg_crc: Long): ByteArray
    /**
     * The source message is given as an entity plus msg_time and msg_crc, with the destinations as
     * an IntArray like the send calls.
     */
    external fun osnChatForward(from: Int, msg_time: Long, msg_crc: Long, entity_array: IntArray, countdown: Int): Boolean
    external fun osnChatInsertText(entity_id: Int, sender_id: Int, app: Int, action: Int, text: ByteArray, timestamp: Long): Boolean
    external fun osnMessagePrepareTaskCount(entity: Int, app: Int): Int
    external fun osnMessagePrepareTaskCurrentEntityExclusive(entity: Int): ByteArray
    external fun osnMessagePrepareTaskAbort(entity: Int, handle: Long)

    external fun osnContactPopulateInfo(type: Int): ByteArray
    external fun osnContactGetData(peer_id: Int, data_key: Int): ByteArray
    external fun osnContactSetData(peer_id: Int, data_key: Int, value: ByteArray): Boolean
    /**
     * This is the only nullable result in the class: the native side may return null here, so
     * callers have to handle it before use.
     */
    external fun osnContactGetDisplayAvatar(peer_id: Int): ByteArray?
    external fun osnContactSetDisplayAvatar(peer_id: Int, display_avatar: ByteArray): Boolean
    external fun osnContactSetFlag(peer_id: Int, flag_key: Int, set: Boolean): Boolean
    external fun osnContactGetFlag(peer_id: Int, flag_key: Int): Boolean
    external fun osnContactSetDisplayName(peer_id: Int, display_name: ByteArray): Boolean
    external fun osnContactSetSilentStatus(peer_id: Int, set: Boolean): Boolean
    external fun osnContactGetSilentStatus(peer_id: Int): Boolean
    external fun osnContactGetByLink(link: ByteArray): Int
    external fun osnContactGetByGreeting(greeting_base64: ByteArray): Int
    /**
     * These calls take an OsnReceiver as well as returning bytes; OsnNoneReceiver is the
     * implementation whose callback only logs.
     */
    external fun osnContactLinkAvatar(link: ByteArray, receiver: OsnReceiver): ByteArray
    external fun osnContactGreetingAvatar(greeting_base64: ByteArray, receiver: OsnReceiver): ByteArray
    external fun osnContactGreetingWallpaper(greeting_base64: ByteArray, receiver: OsnReceiver): ByteArray
    external fun osnContactLinkIntro(link: ByteArray): ByteArray
    external fun osnContactGreetingIntro(greeting_base64: ByteArray): ByteArray
    external fun osnContactAddByLink(link: ByteArray, hello_msg: ByteArray): Int
    external fun osnContactAddByGreeting(name: ByteArray, time: Long, greeting_base64: ByteArray): Int
    external fun osnContactAddInCommunity(community_id: Int, greeting: ByteArray, hello_msg: ByteArray): Int
    external fun osnContactAddByInGroup(peer_id: Int, group_id: Int, hello_msg: ByteArray): Boolean
    external fun osnContactRemove(peer_id: Int, mode: Int): Boolean
    external fun osnContactInfo(peer_id: Int): ByteArray
    external fun osnContactInfoByAddress(peer_address: ByteArray): ByteArray
    external fun osnContactOpenAddress(peer_id: Int): ByteArray
    external fun osnContactAvatar(peer_id: Int, receiver: OsnReceiver): ByteArray
    external fun osnContactProfile(peer_id: Int, receiver: OsnReceiver): ByteArray

    external fun osnGroupCreateTinyGroup(contacts: IntArray): Int
    external fun osnGroupParticipants(group: Int): IntArray
    external fun osnGroupLeave(group: Int, dismiss_by_admin: Boolean): Boolean
    external fun osnGroupMemberAdd(group: Int, contacts: IntArray): Boolean
    external fun osnGroupMemberRemove(group: Int, contacts: IntArray): Boolean
    external fun osnGroupSetProfile(group: Int, profile: ByteArray): Boolean

    external fun osnDownloadAdd(metadata: ByteArray, filename_hint: ByteArray, from_user: Int, from_device: ByteArray, content_hint: ByteArray): Boolean
    external fun osnDownloadRemove(file_hash: ByteArray): Boolean
    external fun osnDownloadControl(file_hash: ByteArray, pause: Boolean): Boolean
    external fun osnDownloadFullpath(file_hash: ByteArray, mode: Int): ByteArray
    external fun osnDownloadGet(file_hash: ByteArray): ByteArray
    external fun osnDownloadPopulate(osn_download_states: Int): ByteArray
    external fun osnDownloadAddSource(file_path: ByteArray, entity_id: Int, file_hash: ByteArray, content_hint: ByteArray): ByteArray
    external fun osnDownloadSouces(): ByteArray
    external fun osnDownloadRemoveSource(file_hash: ByteArray, entity_id: Int): Boolean

    external fun osnFeedGetHistory(entity_id: Int, begin_time: Long, end_time: Long, max_mum: Int, quote_timestamp: Long, quote_msg_crc: Long, quote_sender: ByteArray): ByteArray
    external fun osnFeedDeleteHistoryByQuote(feed_id: Int, quote_timestamp: Long, quote_msg_crc: Long, quote_sender: ByteArray): Boolean
    external fun osnFeedNukeHistory(feed_id: Int): Boolean
    external fun osnFeedSetLike(feed_id: Int, quote_timestamp: Long, quote_msg_crc: Long, quote_sender: ByteArray, like: Boolean): Boolean
    external fun osnFeedGetLikeStatus(feed_id: Int, quote_timestamp: Long, quote_msg_crc: Long, quote_sender: ByteArray): ByteArray
    /**
     * Unlike osnChatForward, the destination is a single Int and a comment byte array is added;
     * the source is keyed by msg_timestamp and msg_crc.
     */
    external fun osnFeedForward(from: Int, msg_timestamp: Long, msg_crc: Long, to: Int, comment: ByteArray): Boolean
    external fun osnFeedSetFollow(feed_id: Int, follow: Boolean): Boolean
    external fun osnFeedGetFollowState(feed_id: Int): Boolean
    external fun osnFeedCleanNotification(): Boolean
    external fun osnFeedListNotification(begin_time: Long, end_time: Long, max_mum: Int): ByteArray
    external fun osnFeedGetNotification(feed_id: Int, msg_timestamp: Long, msg_crc: Long, quote_timestamp: Long, quote_msg_crc: Long, quote_sender: ByteArray): ByteArray
    external fun osnFeedDeleteNotification(feed_id: Int, msg_timestamp: Long, msg_crc: Long, quote_timestamp: Long, quote_msg_crc: Long, quote_sender: ByteArray): Boolean
    external fun osnFeedSearchHistory(feed_id: Int, msg_timestamp: Long, msg_crc: Long, quote_timestamp: Long, quote_msg_crc: Long, quote_sender: ByteArray): ByteArray
    external fun osnFeedSearchHistoryByQuote(feed_id: Int, quote_timestamp: Long, quote_msg_crc: Long, quote_sender: ByteArray): ByteArray
    external fun osnFeedGetLink(community_id: Int): ByteArray

    external fun osnCommunityListByGreeting(greeting_base64: ByteArray, receiver: OsnReceiver): ByteArray
    external fun osnCommunityListByContact(contact_id: Int, receiver: OsnReceiver): ByteArray
    external fun osnCommunityGetNumber(community_id: Int, key: Int): Long
    external fun osnCommunitySetNumber(community_id: Int, key: Int, num: Long): Boolean
    external fun osnCommunityGetData(community_id: Int, key: Int): ByteArray
    external fun osnCommunitySetData(community_id: Int, key: Int, value: ByteArray): Boolean
    external fun osnCommunityGetSpeaker(community_id: Int): ByteArray
    external fun osnCommunityCreateLink(community_id: Int): ByteArray
    /**
     * Five positional Booleans follow the name, and any order of them compiles, so named arguments
     * are the guard against misplacing one.
     */
    external fun osnCommunityCreate(name: ByteArray, is_public: Boolean, is_linkable: Boolean, is_freelyedit: Boolean, is_feed: Boolean, is_nsfw: Boolean): Int
    external fun osnCommunityDiscovery(system_recommend: Boolean, space_only: Boolean, allow_nsfw: Boolean): ByteArray
    external fun osnCommunityAddByLink(link: ByteArray): Int
    external fun osnCommunityLoad(community_id: Int, on: Boolean): Boolean
    external fun osnCommunityLeave(community_id: Int, dismiss_by_admin: Boolean): Boolean
    external fun osnCommunityState(community_id: Int): Boolean
    external fun osnCommunityAclRefresh(json: ByteArray): ByteArray
    external fun osnCommunitySetFlag(community_id: Int, flag: Int, value: Int): Int
    external fun osnCommunityGetFlag(community_id: Int, flag: Int): Int

    external fun osnCommunityHideByIdDeprecated(community_id: Int): Boolean
    external fun osnCommunityHideByLinkDeprecated(link: ByteArray): Boolean
    external fun osnCommunityHideByAddressDeprecated(uid: ByteArray): Boolean
    external fun osnAddressHideDeprecated(json: ByteArray): Boolean
    external fun osnAddressIsHiddenDeprecated(json: ByteArray): Boolean
    external fun osnAddressUnhideDeprecated(json: ByteArray): Boolean

    external fun osnMediaIsDefaultGenerated(image: ByteArray): Boolean
    /**
     * The bitmap is given as raw bytes plus separate width, height, stride and bpp values, and the
     * region as x, y, width and height; nothing on the Kotlin side checks the array length or the
     * region against those values.
     */
    external fun osnMediaAverageColor(bitmap_width: Int, bitmap_height: Int, bitmap_stride: Int, bitmap_bpp: Int, bitmap_data: ByteArray, region_x: Int, region_y: Int, region_width: Int, region_height: Int, mask_opacity: Int): Int
    external fun osnMediaLocationName(location_id: Int): ByteArray
    external fun osnMediaGenderName(gender_id: Int): ByteArray
    external fun osnMediaGenderNames(): ByteArray
    external fun osnMediaSuggestColor(theme_color_rgba: Int, background_color_rgba: Int): Int
    /**
     * Elements come back typed as Any, so the caller must cast each one, and a wrong cast fails
     * only at run time with ClassCastException.
     */
    external fun osnMediaInfo(filepath: ByteArray): Array<Any>
    external fun osnMediaEncodeRGBaToGif(width: Int, height: Int, pixels: ByteArray, quality: Int): ByteArray
    external fun osnMediaSetIdenticonBackground(brightness: Int)

    external fun osnStickerMetadataQuery(json: ByteArray): ByteArray
    external fun osnStickerMetadataUpdate(json: ByteArray): ByteArray
    external fun osnStickerImageLoad(id: ByteArray): ByteArray
    external fun osnStickerImageConvert(source: ByteArray): ByteArray

    external fun osnMigrateIsLogin(): Boolean
    external fun osnMigrateGetProgress(): Int
    external fun osnMigrateGetState(): Int
    external fun osnMigrateStop()
    external fun osnMigrateStartOnNewDevice(): ByteArray
    external fun osnMigrateStartOnNewDeviceWithMnemonic(mnemonic: ByteArray): Boolean
    external fun osnMigrateStartOnOldDevice(mlink: ByteArray): Boolean
    external fun osnMigrateConfirmOnOldDevice(passcode: ByteArray): Boolean
    external fun osnMigrateReborn(passcode: ByteArray): Boolean
    external fun osnMigrateAccountAvatarOnNewDevice(receiver: OsnReceiver): ByteArray
    external fun osnMigrateAccountNameOnNewDevice(): ByteArray
    external fun osnMigrateResetPasscode(passcode: ByteArray): Boolean

    external fun osnOffloadedAllowTransfer(size: Int, is_download: Boolean, is_p2p: Boolean): Boolean
    external fun osnOffloadedUploadStatus(offloaded: ByteArray, upload_delay_ms: Int): ByteArray
    external fun osnOffloadedLoad(offloaded: ByteArray, priority: Int, receiver: OsnReceiver): ByteArray
    external fun osnOffloadedStatus(offloaded: ByteArray, priority: Int): ByteArray
    external fun osnOffloadedExport(offloaded: ByteArray, dest: ByteArray): Boolean

    external fun osnTestCallback(receiver: OsnReceiver): Int
    external fun osnLinkGetType(link: ByteArray): Int
    external fun osnAlritixOnMessage(json: ByteArray): Int
    external fun osnAlritixRebuildContent(content: ByteArray): ByteArray
    external fun osnEvssGetPort(): Int
    external fun osnOrderListPlatformParam(platform: ByteArray, fake_param: ByteArray): ByteArray
    external fun osnTestObjectArray(objects: Array<ByteArray>): Boolean
}
