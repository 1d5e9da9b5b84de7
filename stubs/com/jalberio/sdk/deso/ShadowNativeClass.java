// Stand-in for the native deso-lib core: Robolectric shadow of NativeClass that skips loading libdeso-lib and hands each call to the in-process engine.
package com.jalberio.sdk.deso;

import com.jalberio.stub.deso.DesoCodes;
import com.jalberio.stub.deso.DesoCommunity;
import com.jalberio.stub.deso.DesoEngine;
import com.jalberio.stub.deso.DesoMedia;
import com.jalberio.stub.deso.DesoStickers;
import com.jalberio.stub.deso.DesoWebrtc;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import org.json.JSONArray;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Registered in robolectric.properties. Each NativeClass instance uses the engine its own osnInit
 * started; an instance that never called osnInit uses the engine the process started last. Calls
 * the engine does not hold yet answer a neutral value (false, 0 or -1, an empty JSON list or no
 * bytes) that the callers read as "nothing".
 */
@Implements(NativeClass.class)
public class ShadowNativeClass {
    private DesoEngine engine;
    private boolean owner;
    private OsnEventReceiver eventReceiver;
    private OsnMessageReceiver messageReceiver;

    /** Replaces the companion initializer, which loads the native library. */
    @Implementation
    protected static void __staticInitializer__() {
        // The device's AndroidKeyStore provider, which the framework would have installed.
        com.jalberio.stub.keystore.AndroidKeyStoreProvider.install();
        try {
            // Robolectric runs this method in place of NativeClass's static initializer, so
            // nothing else sets the Companion field; a new Companion is put there by reflection,
            // and if that fails the field stays unset.
            Constructor<NativeClass.Companion> c = NativeClass.Companion.class.getDeclaredConstructor();
            c.setAccessible(true);
            Field f = NativeClass.class.getDeclaredField("Companion");
            f.setAccessible(true);
            f.set(null, c.newInstance());
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            // the companion holds nothing the app reads
        }
    }

    private synchronized DesoEngine engine() {
        if (engine == null) {
            engine = DesoEngine.current();
        }
        return engine;
    }

    private static String text(byte[] b) {
        return b == null ? "" : new String(b, StandardCharsets.UTF_8);
    }

    private static byte[] json(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    @Implementation
    protected synchronized boolean osnInit(byte[] root_data_dir, byte[] root_temp_dir, byte[] root_res_dir, byte[] root_download_dir, int device_model) {
        // again here: a test run in another sandbox may have left its own provider class registered
        com.jalberio.stub.keystore.AndroidKeyStoreProvider.install();
        DesoEngine e = engine();
        if (e.isStarted() && owner && e.getDataDir().getAbsolutePath().equals(new java.io.File(text(root_data_dir)).getAbsolutePath())) {
            return true;
        }
        if (e.isStarted()) {
            e = new DesoEngine();
        }
        if (eventReceiver != null) {
            e.setEventReceiver(eventReceiver);
        }
        if (messageReceiver != null) {
            e.setMessageReceiver(messageReceiver);
        }
        boolean ok = e.init(text(root_data_dir), text(root_temp_dir), text(root_res_dir), text(root_download_dir), device_model);
        if (ok) {
            engine = e;
            owner = true;
        }
        return ok;
    }

    @Implementation
    protected synchronized void osnTerm() {
        if (owner) {
            engine().term();
        }
    }

    /** Receivers set before osnInit go to the engine this instance starts, not to another one. */
    @Implementation
    protected synchronized void osnSetEventReceiver(OsnEventReceiver receiver) {
        eventReceiver = receiver;
        DesoEngine e = engine();
        if (owner || !e.isStarted()) {
            e.setEventReceiver(receiver);
        }
    }

    @Implementation
    protected synchronized void osnSetMessageReceiver(OsnMessageReceiver receiver) {
        messageReceiver = receiver;
        DesoEngine e = engine();
        if (owner || !e.isStarted()) {
            e.setMessageReceiver(receiver);
        }
    }

    @Implementation
    protected byte[] osnVersion() {
        return engine().system.osnVersion();
    }

    @Implementation
    protected boolean osnSetClientVersion(byte[] cur_ver) {
        return engine().device.osnSetClientVersion(cur_ver);
    }

    @Implementation
    protected void osnSetNetworkDevMode(int mode) {
    }

    @Implementation
    protected void osnSetNetworkState(boolean is_cell_connection, boolean enable_media_ae, boolean enable_cell_ldu, boolean enable_send_supernode) {
    }

    @Implementation
    protected void osnDeviceSetLocale(int locale) {
        engine().device.osnDeviceSetLocale(locale);
    }

    @Implementation
    protected int osnDeviceGetLocale() {
        return engine().device.osnDeviceGetLocale();
    }

    @Implementation
    protected void osnDeviceSetTimezone(int tz) {
        engine().device.osnDeviceSetTimezone(tz);
    }

    @Implementation
    protected int osnDeviceGetTimezone() {
        return engine().device.osnDeviceGetTimezone();
    }

    @Implementation
    protected void osnDeviceEnableContinuousNotification(boolean enable) {
        engine().device.osnDeviceEnableContinuousNotification(enable);
    }

    @Implementation
    protected boolean osnDeviceSetPushIdentifier(byte[] id_device) {
        return engine().device.osnDeviceSetPushIdentifier(id_device);
    }

    @Implementation
    protected boolean osnDeviceSetPushConfig(boolean enable_send, boolean enable_recv, boolean enable_debug) {
        return engine().device.osnDeviceSetPushConfig(enable_send, enable_recv, enable_debug);
    }

    @Implementation
    protected int osnDeviceRemoteOnlieCount() {
        return engine().device.osnDeviceRemoteOnlieCount();
    }

    @Implementation
    protected byte[] osnDeviceRemoteLoginState(byte[] device_id) {
        return engine().device.osnDeviceRemoteLoginState(device_id);
    }

    @Implementation
    protected byte[] osnDeviceRemoteLoginPupolate() {
        return engine().device.osnDeviceRemoteLoginPupolate();
    }

    @Implementation
    protected boolean osnDeviceRemoteLoginArchive(byte[] device_id) {
        return engine().device.osnDeviceRemoteLoginArchive(device_id);
    }

    @Implementation
    protected boolean osnDeviceRemoteLogout(byte[] device_id) {
        return engine().device.osnDeviceRemoteLogout(device_id);
    }

    @Implementation
    protected byte[] osnSysStatus() {
        return engine().system.osnSysStatus();
    }

    @Implementation
    protected boolean osnSysVerify(byte[] content, byte[] pk_str, byte[] sig_str) {
        return engine().accounts.osnSysVerify(content, pk_str, sig_str);
    }

    @Implementation
    protected byte[] osnSysLocationCountryCode() {
        return new byte[0];
    }

    @Implementation
    protected byte[] osnSysLocationsNearby() {
        return engine().contacts.osnSysLocationsNearby();
    }

    @Implementation
    protected void osnSysAwaken() {
    }

    @Implementation
    protected byte[] osnRecvPushData(byte[] data_base64) {
        return new byte[0];
    }

    @Implementation
    protected byte[] osnSysMnemonicAutoComplete(byte[] prefix) {
        return engine().accounts.osnSysMnemonicAutoComplete(prefix);
    }

    @Implementation
    protected byte[] osnSysBenchmark(boolean multicore) {
        return engine().system.osnSysBenchmark(multicore);
    }

    @Implementation
    protected boolean osnSysBenchmarkAbort() {
        return engine().system.osnSysBenchmarkAbort();
    }

    @Implementation
    protected byte[] osnSysDiagnosis() {
        return engine().system.osnSysDiagnosis();
    }

    @Implementation
    protected byte[] osnSysFormatLargeNumber(long num) {
        return engine().system.osnSysFormatLargeNumber(num);
    }

    @Implementation
    protected long osnSysTime() {
        return engine().system.osnSysTime();
    }

    @Implementation
    protected int osnSysMessageSyncrate() {
        return engine().system.osnSysMessageSyncrate();
    }

    @Implementation
    protected byte[] osnSysUpgradeStatus() {
        return engine().system.osnSysUpgradeStatus();
    }

    @Implementation
    protected void osnSysRecyleStorage() {
    }

    @Implementation
    protected int osnSysRecyleStorageProgress() {
        return 0;
    }

    @Implementation
    protected int osnUserCount() {
        return engine().accounts.osnUserCount();
    }

    @Implementation
    protected int osnUserGetIndex() {
        return engine().accounts.osnUserGetIndex();
    }

    @Implementation
    protected int osnUserAutoLoginAvailable(int idx) {
        return engine().accounts.osnUserAutoLoginAvailable(idx);
    }

    @Implementation
    protected boolean osnUserAutoLogin(int idx) {
        return engine().accounts.osnUserAutoLogin(idx);
    }

    @Implementation
    protected boolean osnUserVerifyPasscode(byte[] passcode) {
        return engine().accounts.osnUserVerifyPasscode(passcode);
    }

    @Implementation
    protected boolean osnUserChangePasscode(byte[] passcode_old, byte[] passcode_new) {
        return engine().accounts.osnUserChangePasscode(passcode_old, passcode_new);
    }

    @Implementation
    protected boolean osnUserLogin(int idx, byte[] passcode) {
        return engine().accounts.osnUserLogin(idx, passcode);
    }

    @Implementation
    protected boolean osnUserLogout() {
        return engine().accounts.osnUserLogout();
    }

    @Implementation
    protected byte[] osnUserGetName(int idx) {
        return engine().accounts.osnUserGetName(idx);
    }

    @Implementation
    protected byte[] osnUserGetAvatar(int idx) {
        return engine().accounts.osnUserGetAvatar(idx);
    }

    @Implementation
    protected byte[] osnUserCreateLink(int idx) {
        return engine().contacts.osnUserCreateLink(idx);
    }

    @Implementation
    protected byte[] osnUserGetMnemonic(byte[] passcode) {
        return engine().accounts.osnUserGetMnemonic(passcode);
    }

    @Implementation
    protected boolean osnUserSetProfile(byte[] profile) {
        return engine().accounts.osnUserSetProfile(profile);
    }

    @Implementation
    protected boolean osnUserNuke(byte[] passcode) {
        return engine().accounts.osnUserNuke(passcode);
    }

    @Implementation
    protected byte[] osnUserSignature(byte[] content) {
        return engine().accounts.osnUserSignature(content);
    }

    @Implementation
    protected void osnSocialViewBind(int view_id, int peer_id) {
        engine().contacts.osnSocialViewBind(view_id, peer_id);
    }

    @Implementation
    protected boolean osnSocialViewHas(int view_id, int peer_id) {
        return engine().contacts.osnSocialViewHas(view_id, peer_id);
    }

    @Implementation
    protected void osnSocialViewUnbind(int view_id, int peer_id) {
        engine().contacts.osnSocialViewUnbind(view_id, peer_id);
    }

    @Implementation
    protected void osnSocialViewMastermode(boolean enter) {
        engine().contacts.osnSocialViewMastermode(enter);
    }

    @Implementation
    protected byte[] osnUserKvs4SK() {
        return new byte[0];
    }

    @Implementation
    protected boolean osnUserCreate(byte[] passcode) {
        return engine().accounts.osnUserCreate(passcode);
    }

    @Implementation
    protected boolean osnUserSetAvatar(byte[] avatar) {
        return engine().accounts.osnUserSetAvatar(avatar);
    }

    @Implementation
    protected boolean osnUserRemove(int idx) {
        return engine().accounts.osnUserRemove(idx);
    }

    @Implementation
    protected byte[] osnBlocklistControl(byte[] json) {
        return engine().contacts.osnBlocklistControl(json);
    }

    @Implementation
    protected byte[] osnGreetingByUID(byte[] uid) {
        return engine().contacts.osnGreetingByUID(uid);
    }

    @Implementation
    protected byte[] osnGreetingByLink(byte[] link) {
        return engine().contacts.osnGreetingByLink(link);
    }

    @Implementation
    protected boolean osnWebrtcOffer(int entity_id, byte[] sdp_offer, int countdown) {
        return DesoWebrtc.Companion.of(engine()).osnWebrtcOffer(entity_id, sdp_offer, countdown);
    }

    @Implementation
    protected boolean osnWebrtcAnswer(int entity_id, byte[] sdp_answer) {
        return DesoWebrtc.Companion.of(engine()).osnWebrtcAnswer(entity_id, sdp_answer);
    }

    @Implementation
    protected boolean osnWebrtcCandidates(int entity_id, byte[] sdp_candidates) {
        return false;
    }

    @Implementation
    protected boolean osnWebrtcClean(int entity_id) {
        return DesoWebrtc.Companion.of(engine()).osnWebrtcClean(entity_id);
    }

    @Implementation
    protected boolean osnWebrtcStart(int entity_id) {
        return DesoWebrtc.Companion.of(engine()).osnWebrtcStart(entity_id);
    }

    @Implementation
    protected boolean osnWebrtcClose(int entity_id) {
        return DesoWebrtc.Companion.of(engine()).osnWebrtcClose(entity_id);
    }

    @Implementation
    protected int osnWebrtcGetState(int entity_id) {
        return DesoWebrtc.Companion.of(engine()).osnWebrtcGetState(entity_id);
    }

    @Implementation
    protected byte[] osnWebrtcGetSpd(int entity_id, int index) {
        return DesoWebrtc.Companion.of(engine()).osnWebrtcGetSpd(entity_id, index);
    }

    @Implementation
    protected boolean osnWebrtcReject(int entity_id) {
        return DesoWebrtc.Companion.of(engine()).osnWebrtcReject(entity_id);
    }

    @Implementation
    protected byte[] osnWebrtcListServer() {
        return DesoWebrtc.Companion.of(engine()).osnWebrtcListServer();
    }

    @Implementation
    protected byte[] osnChatSession(int entity_id) {
        return engine().chats.osnChatSession(entity_id);
    }

    @Implementation
    protected byte[] osnChatPopulateInfo(int type) {
        return type == DesoCommunity.POPULATE_YOURS ? engine().community.populate() : engine().chats.osnChatPopulateInfo(type);
    }

    @Implementation
    protected int osnChatGetEntityId(int peer_id) {
        return engine().chats.osnChatGetEntityId(peer_id);
    }

    @Implementation
    protected boolean osnChatActive(int entity_id) {
        return engine().chats.osnChatActive(entity_id);
    }

    @Implementation
    protected int osnChatSendText(int[] entity_array, int app, int action, int ttl_sec, byte[] text, int countdown, long quote_timestamp, long quote_msg_crc, byte[] quote_sender) {
        if (engine().community.isFeed(entity_array)) return engine().community.post(entity_array, app, action, DesoCommunity.textContent(text, quote_timestamp, quote_msg_crc, quote_sender));
        return engine().chats.osnChatSendText(entity_array, app, action, ttl_sec, text, countdown, quote_timestamp, quote_msg_crc, quote_sender);
    }

    @Implementation
    protected int osnChatSendLocation(int[] entity_array, int app, int action, int ttl_sec, double latitude, double longitude, double altitude, byte[] preview, int preview_width, int preview_height, byte[] description, int countdown, long quote_timestamp, long quote_msg_crc, byte[] quote_sender) {
        return DesoMedia.of(engine()).osnChatSendLocation(entity_array, app, action, latitude, longitude, altitude, preview, preview_width, preview_height, description, countdown, quote_timestamp, quote_msg_crc, quote_sender);
    }

    @Implementation
    protected int osnChatSendHyperLink(int[] entity_array, int app, int action, int ttl_sec, byte[] text, byte[] link, int countdown, long quote_timestamp, long quote_msg_crc, byte[] quote_sender) {
        return engine().chats.osnChatSendHyperLink(entity_array, app, action, ttl_sec, text, link, countdown, quote_timestamp, quote_msg_crc, quote_sender);
    }

    @Implementation
    protected int osnChatSendAudio(int[] entity_array, int app, int action, int ttl_sec, int audio_type, int duration, byte[] audio, int countdown, long quote_timestamp, long quote_msg_crc, byte[] quote_sender) {
        return DesoMedia.of(engine()).osnChatSendAudio(entity_array, app, action, audio_type, duration, audio, countdown, quote_timestamp, quote_msg_crc, quote_sender);
    }

    @Implementation
    protected int osnChatSendFileByMlt(int[] entity_array, int app, int action, int ttl_sec, byte[] filepath, byte[] description, int preview_width, int preview_height, byte[] preview, byte[] filehash_opt, int countdown, long quote_timestamp, long quote_msg_crc, byte[] quote_sender, long cookie) {
        return DesoMedia.of(engine()).osnChatSendFileByMlt(entity_array, app, action, filepath, description, preview_width, preview_height, preview, countdown, quote_timestamp, quote_msg_crc, quote_sender);
    }

    @Implementation
    protected int osnChatSendFileByHvs(int[] entity_array, int app, int action, int ttl_sec, byte[] filepath, byte[] description, int preview_width, int preview_height, byte[] preview, int countdown, long quote_timestamp, long quote_msg_crc, byte[] quote_sender) {
        return DesoMedia.of(engine()).osnChatSendFileByHvs(entity_array, app, action, filepath, description, preview_width, preview_height, preview, countdown, quote_timestamp, quote_msg_crc, quote_sender);
    }

    @Implementation
    protected int osnChatSendPhoto(int[] entity_array, int app, int action, int ttl_sec, int raw_type, boolean animated, byte[] thumbnail, byte[] preview, int preview_width, int preview_height, byte[] hd, int hd_width, int hd_height, byte[] raw, int raw_width, int raw_height, int countdown, long quote_timestamp, long quote_msg_crc, byte[] quote_sender) {
        return DesoMedia.of(engine()).osnChatSendPhoto(entity_array, app, action, raw_type, animated, thumbnail, preview, preview_width, preview_height, hd, hd_width, hd_height, raw, raw_width, raw_height, countdown, quote_timestamp, quote_msg_crc, quote_sender);
    }

    @Implementation
    protected int osnChatSendComplex(int[] entity_array, int app, int action, int ttl_sec, byte[] json, byte[] tiny_blob_in_msg, int[] flags, byte[][] objects, int countdown, long quote_timestamp, long quote_msg_crc, byte[] quote_sender) {
        JSONArray offloads = DesoMedia.of(engine()).offloads(flags, objects);
        if (engine().community.isFeed(entity_array)) return engine().community.post(entity_array, app, action, DesoCommunity.complexContent(json, tiny_blob_in_msg, offloads, quote_timestamp, quote_msg_crc, quote_sender));
        return engine().chats.osnChatSendComplex(entity_array, app, action, ttl_sec, json, tiny_blob_in_msg, countdown, quote_timestamp, quote_msg_crc, quote_sender, offloads);
    }

    @Implementation
    protected int osnChatSendRevoke(int entity, int app, int ttl_sec, long quote_timestamp, long quote_msg_crc, byte[] quote_sender) {
        if (engine().community.isFeed(new int[]{entity})) return engine().community.revoke(entity, quote_timestamp, quote_msg_crc);
        return engine().chats.osnChatSendRevoke(entity, app, ttl_sec, quote_timestamp, quote_msg_crc, quote_sender);
    }

    @Implementation
    protected byte[] osnChatGetHistory(int entity_id, long begin_time, long end_time, int max_mum, boolean media_filter) {
        if (entity_id == DesoCodes.CONTACT_ANONYMOUS) return engine().contacts.greetingInbox(begin_time, end_time, max_mum);
        return engine().chats.osnChatGetHistory(entity_id, begin_time, end_time, max_mum, media_filter);
    }

    @Implementation
    protected byte[] osnChatGetGreetingHistory(byte[] greeting_base64) {
        return engine().contacts.osnChatGetGreetingHistory(greeting_base64);
    }

    @Implementation
    protected int osnChatGetUnreadCount(int entity_id) {
        return engine().chats.osnChatGetUnreadCount(entity_id);
    }

    @Implementation
    protected int osnChatGetUnreadGreetingCount() {
        return engine().contacts.osnChatGetUnreadGreetingCount();
    }

    @Implementation
    protected int osnChatSetLastReadTime(int entity_id, long time) {
        return engine().chats.osnChatSetLastReadTime(entity_id, time);
    }

    @Implementation
    protected boolean osnChatClearHistory(int entity_id, long begin_time, long end_time) {
        return engine().chats.osnChatClearHistory(entity_id, begin_time, end_time);
    }

    @Implementation
    protected boolean osnChatNukeHistory(int entity_id) {
        return engine().chats.osnChatNukeHistory(entity_id);
    }

    @Implementation
    protected boolean osnChatNukeGreetingHistory(byte[] greeting_base64) {
        return engine().contacts.osnChatNukeGreetingHistory(greeting_base64);
    }

    @Implementation
    protected boolean osnChatArchiveHistory(int entity_id) {
        return engine().chats.osnChatArchiveHistory(entity_id);
    }

    @Implementation
    protected boolean osnChatRemoveHistory(int entity_id, long time, int sender, long msg_crc) {
        return engine().chats.osnChatRemoveHistory(entity_id, time, sender, msg_crc);
    }

    @Implementation
    protected byte[] osnChatSearchHistory(int entity_id, long time, int sender, long msg_crc) {
        return engine().chats.osnChatSearchHistory(entity_id, time, sender, msg_crc);
    }

    @Implementation
    protected byte[] osnChatSearchHistoryByAddress(int entity_id, long time, byte[] sender, long msg_crc) {
        return engine().chats.osnChatSearchHistoryByAddress(entity_id, time, sender, msg_crc);
    }

    @Implementation
    protected boolean osnChatForward(int from, long msg_time, long msg_crc, int[] entity_array, int countdown) {
        return engine().chats.osnChatForward(from, msg_time, msg_crc, entity_array, countdown);
    }

    @Implementation
    protected boolean osnChatInsertText(int entity_id, int sender_id, int app, int action, byte[] text, long timestamp) {
        return engine().chats.osnChatInsertText(entity_id, sender_id, app, action, text, timestamp);
    }

    @Implementation
    protected int osnMessagePrepareTaskCount(int entity, int app) {
        return 0;
    }

    @Implementation
    protected byte[] osnMessagePrepareTaskCurrentEntityExclusive(int entity) {
        return new byte[0];
    }

    @Implementation
    protected void osnMessagePrepareTaskAbort(int entity, long handle) {
    }

    @Implementation
    protected byte[] osnContactPopulateInfo(int type) {
        return engine().contacts.osnContactPopulateInfo(type);
    }

    @Implementation
    protected byte[] osnContactGetData(int peer_id, int data_key) {
        return engine().contacts.osnContactGetData(peer_id, data_key);
    }

    @Implementation
    protected boolean osnContactSetData(int peer_id, int data_key, byte[] value) {
        return engine().contacts.osnContactSetData(peer_id, data_key, value);
    }

    @Implementation
    protected byte[] osnContactGetDisplayAvatar(int peer_id) {
        return engine().contacts.osnContactGetDisplayAvatar(peer_id);
    }

    @Implementation
    protected boolean osnContactSetDisplayAvatar(int peer_id, byte[] display_avatar) {
        return engine().contacts.osnContactSetDisplayAvatar(peer_id, display_avatar);
    }

    @Implementation
    protected boolean osnContactSetFlag(int peer_id, int flag_key, boolean set) {
        return engine().contacts.osnContactSetFlag(peer_id, flag_key, set);
    }

    @Implementation
    protected boolean osnContactGetFlag(int peer_id, int flag_key) {
        return engine().contacts.osnContactGetFlag(peer_id, flag_key);
    }

    @Implementation
    protected boolean osnContactSetDisplayName(int peer_id, byte[] display_name) {
        return engine().contacts.osnContactSetDisplayName(peer_id, display_name);
    }

    @Implementation
    protected boolean osnContactSetSilentStatus(int peer_id, boolean set) {
        return engine().contacts.osnContactSetSilentStatus(peer_id, set);
    }

    @Implementation
    protected boolean osnContactGetSilentStatus(int peer_id) {
        return engine().contacts.osnContactGetSilentStatus(peer_id);
    }

    @Implementation
    protected int osnContactGetByLink(byte[] link) {
        return engine().contacts.osnContactGetByLink(link);
    }

    @Implementation
    protected int osnContactGetByGreeting(byte[] greeting_base64) {
        return engine().contacts.osnContactGetByGreeting(greeting_base64);
    }

    @Implementation
    protected byte[] osnContactLinkAvatar(byte[] link, OsnReceiver receiver) {
        return engine().contacts.osnContactLinkAvatar(link);
    }

    @Implementation
    protected byte[] osnContactGreetingAvatar(byte[] greeting_base64, OsnReceiver receiver) {
        return engine().contacts.osnContactGreetingAvatar(greeting_base64);
    }

    @Implementation
    protected byte[] osnContactGreetingWallpaper(byte[] greeting_base64, OsnReceiver receiver) {
        return new byte[0];
    }

    @Implementation
    protected byte[] osnContactLinkIntro(byte[] link) {
        byte[] space = engine().community.linkIntro(link);
        return space != null ? space : engine().contacts.osnContactLinkIntro(link);
    }

    @Implementation
    protected byte[] osnContactGreetingIntro(byte[] greeting_base64) {
        return engine().contacts.osnContactGreetingIntro(greeting_base64);
    }

    @Implementation
    protected int osnContactAddByLink(byte[] link, byte[] hello_msg) {
        return engine().contacts.osnContactAddByLink(link, hello_msg);
    }

    @Implementation
    protected int osnContactAddByGreeting(byte[] name, long time, byte[] greeting_base64) {
        return engine().contacts.osnContactAddByGreeting(name, time, greeting_base64);
    }

    @Implementation
    protected int osnContactAddInCommunity(int community_id, byte[] greeting, byte[] hello_msg) {
        return -1;
    }

    @Implementation
    protected boolean osnContactAddByInGroup(int peer_id, int group_id, byte[] hello_msg) {
        return engine().contacts.osnContactAddByInGroup(peer_id, group_id, hello_msg);
    }

    @Implementation
    protected boolean osnContactRemove(int peer_id, int mode) {
        return engine().contacts.osnContactRemove(peer_id, mode);
    }

    @Implementation
    protected byte[] osnContactInfo(int peer_id) {
        return engine().contacts.osnContactInfo(peer_id);
    }

    @Implementation
    protected byte[] osnContactInfoByAddress(byte[] peer_address) {
        return engine().contacts.osnContactInfoByAddress(peer_address);
    }

    @Implementation
    protected byte[] osnContactOpenAddress(int peer_id) {
        return engine().contacts.osnContactOpenAddress(peer_id);
    }

    @Implementation
    protected byte[] osnContactAvatar(int peer_id, OsnReceiver receiver) {
        return engine().contacts.osnContactAvatar(peer_id, receiver);
    }

    @Implementation
    protected byte[] osnContactProfile(int peer_id, OsnReceiver receiver) {
        return engine().contacts.osnContactProfile(peer_id, receiver);
    }

    @Implementation
    protected int osnGroupCreateTinyGroup(int[] contacts) {
        return engine().contacts.osnGroupCreateTinyGroup(contacts);
    }

    @Implementation
    protected int[] osnGroupParticipants(int group) {
        return engine().contacts.osnGroupParticipants(group);
    }

    @Implementation
    protected boolean osnGroupLeave(int group, boolean dismiss_by_admin) {
        return engine().contacts.osnGroupLeave(group, dismiss_by_admin);
    }

    @Implementation
    protected boolean osnGroupMemberAdd(int group, int[] contacts) {
        return engine().contacts.osnGroupMemberAdd(group, contacts);
    }

    @Implementation
    protected boolean osnGroupMemberRemove(int group, int[] contacts) {
        return engine().contacts.osnGroupMemberRemove(group, contacts);
    }

    @Implementation
    protected boolean osnGroupSetProfile(int group, byte[] profile) {
        return engine().contacts.osnGroupSetProfile(group, profile);
    }

    @Implementation
    protected boolean osnDownloadAdd(byte[] metadata, byte[] filename_hint, int from_user, byte[] from_device, byte[] content_hint) {
        return DesoMedia.of(engine()).osnDownloadAdd(metadata, filename_hint, from_user, from_device, content_hint);
    }

    @Implementation
    protected boolean osnDownloadRemove(byte[] file_hash) {
        return DesoMedia.of(engine()).osnDownloadRemove(file_hash);
    }

    @Implementation
    protected boolean osnDownloadControl(byte[] file_hash, boolean pause) {
        return DesoMedia.of(engine()).osnDownloadControl(file_hash, pause);
    }

    @Implementation
    protected byte[] osnDownloadFullpath(byte[] file_hash, int mode) {
        return DesoMedia.of(engine()).osnDownloadFullpath(file_hash, mode);
    }

    @Implementation
    protected byte[] osnDownloadGet(byte[] file_hash) {
        return DesoMedia.of(engine()).osnDownloadGet(file_hash);
    }

    @Implementation
    protected byte[] osnDownloadPopulate(int osn_download_states) {
        return DesoMedia.of(engine()).osnDownloadPopulate(osn_download_states);
    }

    @Implementation
    protected byte[] osnDownloadAddSource(byte[] file_path, int entity_id, byte[] file_hash, byte[] content_hint) {
        return DesoMedia.of(engine()).osnDownloadAddSource(file_path, entity_id, file_hash, content_hint);
    }

    @Implementation
    protected byte[] osnDownloadSouces() {
        return DesoMedia.of(engine()).osnDownloadSouces();
    }

    @Implementation
    protected boolean osnDownloadRemoveSource(byte[] file_hash, int entity_id) {
        return DesoMedia.of(engine()).osnDownloadRemoveSource(file_hash, entity_id);
    }

    @Implementation
    protected byte[] osnFeedGetHistory(int entity_id, long begin_time, long end_time, int max_mum, long quote_timestamp, long quote_msg_crc, byte[] quote_sender) {
        return engine().community.osnFeedGetHistory(entity_id, begin_time, end_time, max_mum, quote_timestamp, quote_msg_crc);
    }

    @Implementation
    protected boolean osnFeedDeleteHistoryByQuote(int feed_id, long quote_timestamp, long quote_msg_crc, byte[] quote_sender) {
        return engine().community.revoke(feed_id, quote_timestamp, quote_msg_crc) == 0;
    }

    @Implementation
    protected boolean osnFeedNukeHistory(int feed_id) {
        return false;
    }

    @Implementation
    protected boolean osnFeedSetLike(int feed_id, long quote_timestamp, long quote_msg_crc, byte[] quote_sender, boolean like) {
        return engine().community.osnFeedSetLike(feed_id, quote_timestamp, quote_msg_crc, like);
    }

    @Implementation
    protected byte[] osnFeedGetLikeStatus(int feed_id, long quote_timestamp, long quote_msg_crc, byte[] quote_sender) {
        return engine().community.osnFeedGetLikeStatus(feed_id, quote_timestamp, quote_msg_crc);
    }

    @Implementation
    protected boolean osnFeedForward(int from, long msg_timestamp, long msg_crc, int to, byte[] comment) {
        return false;
    }

    @Implementation
    protected boolean osnFeedSetFollow(int feed_id, boolean follow) {
        return engine().community.osnFeedSetFollow(feed_id, follow);
    }

    @Implementation
    protected boolean osnFeedGetFollowState(int feed_id) {
        return engine().community.osnFeedGetFollowState(feed_id);
    }

    @Implementation
    protected boolean osnFeedCleanNotification() {
        return engine().community.osnFeedCleanNotification();
    }

    @Implementation
    protected byte[] osnFeedListNotification(long begin_time, long end_time, int max_mum) {
        return engine().community.osnFeedListNotification(begin_time, end_time, max_mum);
    }

    @Implementation
    protected byte[] osnFeedGetNotification(int feed_id, long msg_timestamp, long msg_crc, long quote_timestamp, long quote_msg_crc, byte[] quote_sender) {
        return engine().community.osnFeedGetNotification(feed_id, msg_timestamp, msg_crc);
    }

    @Implementation
    protected boolean osnFeedDeleteNotification(int feed_id, long msg_timestamp, long msg_crc, long quote_timestamp, long quote_msg_crc, byte[] quote_sender) {
        return engine().community.osnFeedDeleteNotification(feed_id, msg_timestamp, msg_crc);
    }

    @Implementation
    protected byte[] osnFeedSearchHistory(int feed_id, long msg_timestamp, long msg_crc, long quote_timestamp, long quote_msg_crc, byte[] quote_sender) {
        return engine().community.osnFeedSearchHistory(feed_id, msg_timestamp, msg_crc);
    }

    @Implementation
    protected byte[] osnFeedSearchHistoryByQuote(int feed_id, long quote_timestamp, long quote_msg_crc, byte[] quote_sender) {
        return engine().community.osnFeedSearchHistory(feed_id, quote_timestamp, quote_msg_crc);
    }

    @Implementation
    protected byte[] osnFeedGetLink(int community_id) {
        return engine().community.osnFeedGetLink(community_id);
    }

    @Implementation
    protected byte[] osnCommunityListByGreeting(byte[] greeting_base64, OsnReceiver receiver) {
        return engine().community.osnCommunityListByGreeting(greeting_base64);
    }

    @Implementation
    protected byte[] osnCommunityListByContact(int contact_id, OsnReceiver receiver) {
        return engine().community.osnCommunityListByContact(contact_id);
    }

    @Implementation
    protected long osnCommunityGetNumber(int community_id, int key) {
        return engine().community.osnCommunityGetNumber(community_id, key);
    }

    @Implementation
    protected boolean osnCommunitySetNumber(int community_id, int key, long num) {
        return engine().community.osnCommunitySetNumber(community_id, key, num);
    }

    @Implementation
    protected byte[] osnCommunityGetData(int community_id, int key) {
        return engine().community.osnCommunityGetData(community_id, key);
    }

    @Implementation
    protected boolean osnCommunitySetData(int community_id, int key, byte[] value) {
        return engine().community.osnCommunitySetData(community_id, key, value);
    }

    @Implementation
    protected byte[] osnCommunityGetSpeaker(int community_id) {
        return engine().community.osnCommunityGetSpeaker(community_id);
    }

    @Implementation
    protected byte[] osnCommunityCreateLink(int community_id) {
        return engine().community.osnCommunityCreateLink(community_id);
    }

    @Implementation
    protected int osnCommunityCreate(byte[] name, boolean is_public, boolean is_linkable, boolean is_freelyedit, boolean is_feed, boolean is_nsfw) {
        return engine().community.osnCommunityCreate(name, is_public, is_linkable, is_freelyedit, is_feed, is_nsfw);
    }

    @Implementation
    protected byte[] osnCommunityDiscovery(boolean system_recommend, boolean space_only, boolean allow_nsfw) {
        return engine().community.osnCommunityDiscovery(system_recommend, space_only, allow_nsfw);
    }

    @Implementation
    protected int osnCommunityAddByLink(byte[] link) {
        return engine().community.osnCommunityAddByLink(link);
    }

    @Implementation
    protected boolean osnCommunityLoad(int community_id, boolean on) {
        return engine().community.osnCommunityLoad(community_id, on);
    }

    @Implementation
    protected boolean osnCommunityLeave(int community_id, boolean dismiss_by_admin) {
        return engine().community.osnCommunityLeave(community_id, dismiss_by_admin);
    }

    @Implementation
    protected boolean osnCommunityState(int community_id) {
        return engine().community.osnCommunityState(community_id);
    }

    @Implementation
    protected byte[] osnCommunityAclRefresh(byte[] json) {
        return engine().community.osnCommunityAclRefresh(json);
    }

    @Implementation
    protected int osnCommunitySetFlag(int community_id, int flag, int value) {
        return engine().community.osnCommunitySetFlag(community_id, flag, value);
    }

    @Implementation
    protected int osnCommunityGetFlag(int community_id, int flag) {
        return engine().community.osnCommunityGetFlag(community_id, flag);
    }

    @Implementation
    protected boolean osnCommunityHideByIdDeprecated(int community_id) {
        return engine().community.osnCommunityHideById(community_id);
    }

    @Implementation
    protected boolean osnCommunityHideByLinkDeprecated(byte[] link) {
        return engine().community.osnCommunityHideByLink(link);
    }

    @Implementation
    protected boolean osnCommunityHideByAddressDeprecated(byte[] uid) {
        return engine().community.osnCommunityHideByAddress(uid);
    }

    @Implementation
    protected boolean osnAddressHideDeprecated(byte[] json) {
        return false;
    }

    @Implementation
    protected boolean osnAddressIsHiddenDeprecated(byte[] json) {
        return false;
    }

    @Implementation
    protected boolean osnAddressUnhideDeprecated(byte[] json) {
        return false;
    }

    @Implementation
    protected boolean osnMediaIsDefaultGenerated(byte[] image) {
        return false;
    }

    @Implementation
    protected int osnMediaAverageColor(int bitmap_width, int bitmap_height, int bitmap_stride, int bitmap_bpp, byte[] bitmap_data, int region_x, int region_y, int region_width, int region_height, int mask_opacity) {
        return 0;
    }

    @Implementation
    protected byte[] osnMediaLocationName(int location_id) {
        return engine().contacts.osnMediaLocationName(location_id);
    }

    @Implementation
    protected byte[] osnMediaGenderName(int gender_id) {
        return engine().contacts.osnMediaGenderName(gender_id);
    }

    @Implementation
    protected byte[] osnMediaGenderNames() {
        return engine().contacts.osnMediaGenderNames();
    }

    @Implementation
    protected int osnMediaSuggestColor(int theme_color_rgba, int background_color_rgba) {
        return theme_color_rgba;
    }

    @Implementation
    protected Object[] osnMediaInfo(byte[] filepath) {
        return DesoMedia.of(engine()).osnMediaInfo(filepath);
    }

    @Implementation
    protected byte[] osnMediaEncodeRGBaToGif(int width, int height, byte[] pixels, int quality) {
        return new byte[0];
    }

    @Implementation
    protected void osnMediaSetIdenticonBackground(int brightness) {
    }

    @Implementation
    protected byte[] osnStickerMetadataQuery(byte[] json) {
        return DesoStickers.of(engine()).osnStickerMetadataQuery(json);
    }

    @Implementation
    protected byte[] osnStickerMetadataUpdate(byte[] json) {
        return DesoStickers.of(engine()).osnStickerMetadataUpdate(json);
    }

    @Implementation
    protected byte[] osnStickerImageLoad(byte[] id) {
        return DesoStickers.of(engine()).osnStickerImageLoad(id);
    }

    @Implementation
    protected byte[] osnStickerImageConvert(byte[] source) {
        return DesoStickers.of(engine()).osnStickerImageConvert(source);
    }

    @Implementation
    protected boolean osnMigrateIsLogin() {
        return engine().migrate.osnMigrateIsLogin();
    }

    @Implementation
    protected int osnMigrateGetProgress() {
        return engine().migrate.osnMigrateGetProgress();
    }

    @Implementation
    protected int osnMigrateGetState() {
        return engine().migrate.osnMigrateGetState();
    }

    @Implementation
    protected void osnMigrateStop() {
        engine().migrate.osnMigrateStop();
    }

    @Implementation
    protected byte[] osnMigrateStartOnNewDevice() {
        return engine().migrate.osnMigrateStartOnNewDevice();
    }

    @Implementation
    protected boolean osnMigrateStartOnNewDeviceWithMnemonic(byte[] mnemonic) {
        return engine().migrate.osnMigrateStartOnNewDeviceWithMnemonic(mnemonic);
    }

    @Implementation
    protected boolean osnMigrateStartOnOldDevice(byte[] mlink) {
        return engine().migrate.osnMigrateStartOnOldDevice(mlink);
    }

    @Implementation
    protected boolean osnMigrateConfirmOnOldDevice(byte[] passcode) {
        return engine().migrate.osnMigrateConfirmOnOldDevice(passcode);
    }

    @Implementation
    protected boolean osnMigrateReborn(byte[] passcode) {
        return engine().migrate.osnMigrateReborn(passcode);
    }

    @Implementation
    protected byte[] osnMigrateAccountAvatarOnNewDevice(OsnReceiver receiver) {
        return engine().migrate.osnMigrateAccountAvatarOnNewDevice(receiver);
    }

    @Implementation
    protected byte[] osnMigrateAccountNameOnNewDevice() {
        return engine().migrate.osnMigrateAccountNameOnNewDevice();
    }

    @Implementation
    protected boolean osnMigrateResetPasscode(byte[] passcode) {
        return engine().migrate.osnMigrateResetPasscode(passcode);
    }

    @Implementation
    protected boolean osnOffloadedAllowTransfer(int size, boolean is_download, boolean is_p2p) {
        return DesoMedia.of(engine()).osnOffloadedAllowTransfer(size, is_p2p);
    }

    @Implementation
    protected byte[] osnOffloadedUploadStatus(byte[] offloaded, int upload_delay_ms) {
        return new byte[0];
    }

    @Implementation
    protected byte[] osnOffloadedLoad(byte[] offloaded, int priority, OsnReceiver receiver) {
        return DesoMedia.of(engine()).osnOffloadedLoad(offloaded);
    }

    @Implementation
    protected byte[] osnOffloadedStatus(byte[] offloaded, int priority) {
        return DesoMedia.of(engine()).osnOffloadedStatus(offloaded);
    }

    @Implementation
    protected boolean osnOffloadedExport(byte[] offloaded, byte[] dest) {
        return DesoMedia.of(engine()).osnOffloadedExport(offloaded, dest);
    }

    @Implementation
    protected int osnTestCallback(OsnReceiver receiver) {
        return 0;
    }

    @Implementation
    protected int osnLinkGetType(byte[] link) {
        return engine().system.osnLinkGetType(link);
    }

    @Implementation
    protected int osnAlritixOnMessage(byte[] json) {
        return engine().chats.osnAlritixOnMessage(json);
    }

    @Implementation
    protected byte[] osnAlritixRebuildContent(byte[] content) {
        return new byte[0];
    }

    @Implementation
    protected int osnEvssGetPort() {
        return com.jalberio.stub.deso.DesoEpisodes.port(engine());
    }

    @Implementation
    protected byte[] osnOrderListPlatformParam(byte[] platform, byte[] fake_param) {
        // The platform's wallet switch: deso.wallet.enabled (default true) sets "enw".
        return json("{\"enw\":" + Boolean.parseBoolean(System.getProperty("deso.wallet.enabled", "true")) + "}");
    }

    @Implementation
    protected boolean osnTestObjectArray(byte[][] objects) {
        return false;
    }
}
