/*
 * Collects app-wide constants in one singleton: intent extra keys, event name strings, request and
 * result codes, state codes, time spans, file and URL pieces, and paging and length limits. Almost
 * every member is a const val, which the compiler copies into each use site. Reading one of those
 * does not initialize the object, and a changed value only reaches callers once they are
 * recompiled. The plain val and var members (ABI, EVENT_BACKGROUND_CHANGE, UNIVERSE_TAB_ENABLE and
 * the locale fields) are real fields, set up when the object is first initialized. The locale vars
 * are mutable state shared by all code that reads them.
 */
package com.jalberio.im.component.utils

import android.os.Build
import android.view.View
import java.util.Locale

/**
 * PLEASE put more specific used constants into their own const-val classes.
 */
object Constants {

    /**
     * Like most keys here, the value equals the constant's own name, so a Bundle lookup must use
     * this exact, case-sensitive string.
     */
    const val INTENT_STRING_GREETING_BASE_64 = "INTENT_STRING_GREETING_BASE_64"

    /**
     * Page and limit sizes are counts of items per request or view, so each must stay above zero
     * for a page to return anything.
     */
    const val FEED_INIT_COMMENTS_LIMIT = 2

    const val FEED_PARENT_COMMENTS_PAGE_SIZE = 20

    const val FEED_PROFILE_LIST_PAGE_SIZE = 5

    const val FEED_NOTI_LIST_PAGE_SIZE = 15
    const val FEED_LOAD_MORE_COMMENTS_LIMIT = 4
    const val FEED_COMMENT_MAX_TEXT_LENGTH = 300
    const val FEED_NEW_POST_MAX_TEXT_LENGTH = 600
    /**
     * This is display text, not a number of bytes, so it cannot be compared with a file length.
     */
    const val FEED_CREATING_SIZE_LIMIT = "8 MB"
    const val COMMUNITY_HYPER_LINK_TYPE_FEED = "feed"
    const val COMMUNITY_HYPER_LINK_TYPE_SPACE = "space"

    /**
     * Being const, a branch on this flag is decided at compile time in every caller.
     */
    const val FEED_DISABLE_POST_SHARE_FORWARD = true

    /**
     * Peer ids 0 and 1 are fixed small integers, so any id assigned elsewhere must avoid them to
     * keep these meanings.
     */
    const val PEER_ID_SELF = 0
    const val PEER_ID_ALERT = 1

    const val PEER_ID_JALBERIO = 17

    /**
     * Delays are in milliseconds and typed Long, so they can go straight to APIs that take a Long
     * delay without conversion.
     */
    const val DELAY_SHORTER_UI: Long = 100
    const val DELAY_SHORTEST_UI: Long = 20
    const val DELAY_COMMON_UI: Long = 200
    const val DELAY_PAGE_SWITCH: Long = 500
    const val DELAY_DOWNLOAD_TASK_CHECKING: Long = 1000

    const val FILE_DOWNLOAD = "Download"
    const val FILE_SANDBOX = "Sandbox"
    const val FILE_VOICE_CACHE = "msg_voice"
    const val FILE_CAMERA_CACHE = "msg_camera"

    /**
     * Lowercase two-letter codes, the form Locale.getLanguage() returns, so a direct equals check
     * against that result works without case folding.
     */
    const val LANGUAGE_ZH = "zh"
    const val LANGUAGE_EN = "en"
    const val LANGUAGE_RU = "ru"

    /**
     * Request codes are plain ints. A result is routed by comparing the returned code with these
     * values, so two requests handled by the same receiver need different numbers to be told
     * apart.
     */
    const val RC_CAMERA_SCAN = 1
    const val RC_READ_PHOTO_BG = 1
    const val RC_READ_PHOTO_AVATAR = 2
    const val RC_READ_PHOTO = 2
    const val RC_NET_WORK_STATE = 3
    const val RC_RECORD_AUDIO = 4
    const val RC_LOGIN_TO_REGISTER = 5
    const val RC_SAVE_IMAGE_TO_GALLERY = 6
    const val RC_SAVE_GIF_IMAGE_TO_GALLERY = 7
    const val RC_FINE_LOCATION = 8
    const val RC_CAMERA_SHOT = 9
    const val RC_FILE_REQUEST = 16
    const val RC_STORAGE_REQUEST = 17
    const val RC_VOIP_AUDIO = 18

    /**
     * Extra keys are matched by exact string equality when the value is read back from an Intent
     * or Bundle.
     */
    const val INTENT_LAST_UNREAD = "intent_last_unread"
    const val INTENT_CURRENT_PEER_UNREAD = "intent_current_peer_unread"
    const val INTENT_MESSAGE = "intent_message"
    const val INTENT_MESSAGES = "intent_messages"
    const val INTENT_FROM = "intent_from"
    const val INTENT_FROM_SHARING = "intent_from_sharing"
    const val INTENT_FROM_COMMUNITY_CREATE = "intent_from_community_create"
    const val INTENT_FROM_SETTING = "intent_from_setting"
    const val INTENT_FROM_NOTIFICATION = "intent_from_notification"
    const val INTENT_URL = "intent_url"
    const val INTENT_PATH = "intent_path"
    const val INTENT_URI = "intent_uri"
    const val INTENT_MODIFY_PROFILE_FLAG = "intent_modify_profile_flag"
    const val INTENT_OBJECT = "intent_object"
    const val INTENT_FROM_GREETING = "intent_from_greeting"
    const val INTENT_PEER_ID = "intent_peer_id"
    const val INTENT_PEER_IS_GROUP = "intent_peer_is_group"
    const val INTENT_PEER_IS_COMMUNITY = "intent_peer_is_community"
    const val INTENT_MODIFY_GROUP = "intent_grouping"
    const val INTENT_PEER_IS_COMMUNITY_OWNER = "intent_peer_is_community_owner"
    const val INTENT_PEER_DISPLAY_NAME = "intent_peer_display_name"
    const val INTENT_PEER_NAME = "intent_peer_name"
    const val INTENT_PEER_LAST_CONVERSATION = "intent_peer_last_conversation"
    const val INTENT_FROM_FLOATING_VIEW = "intent_from_floating_view"
    const val INTENT_NEED_KEYBOARD_SHOWING = "intent_need_keyboard_showing"

    const val INTENT_ENTITY_ID = "intent_entity_id"
    const val INTENT_TIMESTAMP = "intent_timestamp"
    const val INTENT_LATITUDE = "intent_latitude"
    const val INTENT_LONGITUDE = "intent_longitude"
    const val INTENT_ALTITUDE = "intent_altitude"
    const val INTENT_GROUP_ID = "intent_group_id"
    const val INTENT_STRING_LINK = "intent_string_link"
    const val INTENT_LOCATION_TITLE = "intent_location_title"
    const val INTENT_LOCATION_CONTENT = "intent_location_content"
    const val INTENT_HEAD_TO_MAIN = "intent_head_to_main"
    const val INTENT_NEED_FORWARD = "intent_need_forward"
    const val INTENT_GROUP_MEMBERS = "intent_group_members"
    const val INTENT_GROUP_PRESENT_MEMBERS = "intent_group_present_members"
    const val INTENT_GROUP_REMOVE_MEMBERS = "intent_group_remove_members"
    const val INTENT_GROUP_SIZE = "intent_group_size"

    const val INTENT_UNIVERSE_COMMUNITY_NAME = "intent_universe_community_name"
    const val INTENT_UNIVERSE_COMMUNITY_DESC = "intent_universe_community_desc"
    const val INTENT_UNIVERSE_COMMUNITY_ANNOUNCEMENT = "intent_universe_community_announcement"

    const val INTENT_UNIVERSE_COMMUNITY_PUBLIC = "intent_universe_community_public"
    const val INTENT_UNIVERSE_COMMUNITY_LINKABLE = "intent_universe_community_linkable"
    const val INTENT_UNIVERSE_COMMUNITY_AVATAR_PATH = "intent_universe_community_avatar_path"
    const val INTENT_UNIVERSE_COMMUNITY_BG_PATH = "intent_universe_community_bg_path"

    const val INTENT_UNIVERSE_COMMUNITY_EDIT_MODE = "intent_universe_community_edit_mode"
    const val INTENT_UNIVERSE_COMMUNITY_EDIT_CONTENT = "intent_universe_community_edit_content"

    const val INTENT_UNIVERSE_COMMUNITY_EDIT_FREE = "intent_universe_community_edit_free"
    const val INTENT_FILE_NAME = "intent_file_name"
    const val INTENT_DOWNLOAD_ITEM = "intent_download_item"

    const val INTENT_TEXT_URL = "intent_text_url"
    const val INTENT_FROM_REGISTER = "intent_from_register"
    const val INTENT_FROM_LOGIN_WITH_USERS = "intent_from_login_with_users"
    const val INTENT_FROM_LOGIN_AS_NEW = "intent_from_login_as_new"
    const val INTENT_REGISTER_TO_LOGIN = "intent_register_to_login"
    const val INTENT_FROM_ROUTE = "intent_from_route"
    const val INTENT_IS_WEBRTC_CALL = "intent_is_webrtc_call"
    const val INTENT_SHOW_BUTTON = "intent_show_button"

    const val INTENT_SHOW_SETTING = "intent_show_setting"
    const val INTENT_BACK_PRESSED_TO_MAIN = "intent_back_pressed_to_main"
    const val INTENT_TARGET_MAIN_TAB = "intent_target_main_tab"
    const val INTENT_DATA_FROM_QR = "data_from_qr"
    const val INTENT_PAGE_TITLE = "intent_page_title"
    const val INTENT_PDF_URL = "intent_pdf_url"
    const val INTENT_CONNECTIONS_MODE = "intent_connections_mode"

    const val INTENT_AVATAR_FILE_PATH = "intent_avatar_file_path"

    const val INTENT_GROUP_EXCLUDE_PEER = "intent_group_exclude_peer"

    const val INTENT_MAP_NEED_REMOVE_BUTTON_ENABLED = "intent_map_need_remove_button_enabled"
    const val INTENT_MAP_NEED_REMOVE_BUTTON = "intent_map_need_remove_button"
    const val INTENT_FROM_BOOT = "intent_from_boot"
    const val INTENT_FEED_NOTIFICATION_DATA = "intent_feed_notification_data"
    const val INTENT_COMMUNITY_ID = "intent_community_id"


    /**
     * A sentinel for an invalid result. It is negative, so it cannot collide with a count or
     * index, which is zero or more.
     */
    const val ERROR = -1
    const val TAG_TIME_STAMP = 0
    const val TAG_OFF_LOAD = 1
    /**
     * Equals 2147483646, one below Int.MAX_VALUE, a value that ordinary small tag numbers such as
     * 0 and 1 above never reach.
     */
    const val TAG_AUDIO_ITEM_DURATION_TOTAL_TIME = Int.MAX_VALUE - 1
    const val PASSWORD_MIN_LENGTH = 6
    const val MAX_TEXT_MESSAGE_LENGTH = 600
    const val MAX_AUDIO_SECONDS = 30

    /**
     * Raw triple-quoted strings, so the brackets are literal and no escaping applies. Each equals
     * the plain string of the same text.
     */
    const val MESSAGE_CONTENT_PHOTO = """[PHOTO]"""
    const val MESSAGE_CONTENT_AUDIO = """[AUDIO]"""
    const val MESSAGE_CONTENT_FILE = """[FILE]"""
    const val MESSAGE_CONTENT_LOCATION = """[LOCATION]"""
    const val MESSAGE_CONTENT_VIDEO = """[VIDEO]"""

    /**
     * None of these five prefixes is itself a prefix of another, so startsWith checks against them
     * can run in any order without one link type matching another.
     */
    const val QR_PEER_LINK_PREFIX = "[[wire.greeting"
    const val QR_MIGRATE_LINK_PREFIX = "[[wire.mg"

    const val QR_COMMUNITY_LINK_PREFIX = "[[wire.community"

    const val QR_COMMUNITY_SPACE_LINK_PREFIX = "[[wire.cmmt.space"
    const val QR_COMMUNITY_FEED_LINK_PREFIX = "[[wire.cmmt.feed"

    /**
     * U+2004 THREE-PER-EM SPACE. Because it is not the ASCII space, code that splits or trims on '
     * ' alone leaves it in place.
     */
    const val SPECIAL_SPACE =  "\u2004"

    const val SUFFIX_GIF = ".gif"
    const val SUFFIX_WEBP = ".webp"
    const val SUFFIX_MP3 = ".mp3"
    /**
     * Concatenating two const strings is itself a compile-time constant: the special space
     * followed by three ASCII dots.
     */
    const val ELLIPSIS = SPECIAL_SPACE + "..."

    /**
     * Both radii sit inside the 0 to 25 bounds noted beside them.
     */
    const val RADIUS_MUSIC_BG_BLUR = 16 // 0 - 25
    const val RADIUS_BITMAP_BLUR = 2 // 0 - 25
    const val INFIX_BLUR = "blur_"

    /**
     * Neither status is 0, so an Int field still at its default value matches neither status.
     */
    const val APP_STATUS_FORCE_KILLED = -1
    const val APP_STATUS_NORMAL = 1

    /**
     * The L suffix on the minute value makes every derived span below a Long. Without it,
     * ONE_MONTH (2,592,000,000) would overflow Int, whose maximum is 2,147,483,647.
     */
    const val TTL_MILLISECONDS_ONE_SECOND = 1000L
    const val TTL_MILLISECONDS_ONE_MINUTE = 60000L
    /**
     * Derived spans: half hour 1,800,000 ms, hour 3,600,000 ms, day 86,400,000 ms.
     */
    const val TTL_MILLISECONDS_HALF_HOUR = TTL_MILLISECONDS_ONE_MINUTE * 30
    const val TTL_MILLISECONDS_ONE_HOUR = TTL_MILLISECONDS_ONE_MINUTE * 60
    const val TTL_MILLISECONDS_ONE_DAY = TTL_MILLISECONDS_ONE_HOUR * 24
    /**
     * Week 604,800,000 ms and month (30 days) 2,592,000,000 ms.
     */
    const val TTL_MILLISECONDS_ONE_WEEK = TTL_MILLISECONDS_ONE_DAY * 7
    const val TTL_MILLISECONDS_ONE_MONTH = TTL_MILLISECONDS_ONE_DAY * 30
    /**
     * Built from 360 days, this is 31,104,000,000 ms.
     */
    const val TTL_MILLISECONDS_ONE_YEAR = TTL_MILLISECONDS_ONE_DAY * 360

    /**
     * For time oriented message recall threshold.
     * */
    const val TTL_MESSAGE_RECALL_THRESHOLD_MS = 1000 * 60 * 5

    /**
     * Keys for describing how one chat entry differs from another. KEY_CHAT_DIFF_NOTHING gives a
     * distinct key for the no-change case.
     */
    const val KEY_CHAT_DIFF_TIMESTAMP = "key_chat_diff_timestamp"
    const val KEY_CHAT_DIFF_SILENT = "key_chat_diff_silent"
    const val KEY_CHAT_DIFF_UNREAD = "key_chat_diff_unread"
    const val KEY_CHAT_DIFF_NAME = "key_chat_diff_name"
    const val KEY_CHAT_DIFF_DISPLAY_NAME = "key_chat_diff_display_name"
    const val KEY_CHAT_DIFF_AVATAR = "key_chat_diff_avatar"
    const val KEY_CHAT_DIFF_DESC = "key_chat_diff_desc"
    const val KEY_CHAT_DIFF_MENTION = "key_chat_diff_mention"
    const val KEY_CHAT_DIFF_NOTHING = "key_chat_diff_nothing"
    const val KEY_CHAT_DIFF_MESSAGE = "parcel_chat_diff_message"

    /* group mentions */

    const val EVENT_MENTION_CONTACT_ADD_FROM_AVATAR = "event_mention_contact_add_from_avatar"
    /**
     * These mention and forward event names are plain strings, so a sender and a listener only
     * meet if both use the same constant.
     */
    const val EVENT_MENTION_CONTACT_ADD_FROM_LIST = "event_mention_contact_add_from_list"
    const val EVENT_MENTION_CONTACT_ADD_EVERYONE = "event_mention_contact_add_everyone"
    const val EVENT_MENTION_CONTACT_TRIGGER = "event_mention_contact_trigger"



    const val EVENT_FORWARD_MESSAGE_RESULT = "event_forward_message_result"

    /**
     * This shares the EVENT_FORWARD_MESSAGE_RESULT text as a prefix, so a listener that uses
     * startsWith on the shorter name also matches this one.
     */
    const val EVENT_FORWARD_MESSAGE_RESULT_OVERSIZE_TO_SPACE = "event_forward_message_result_oversize_to_space"

    const val EVENT_CREATE_TINY_GROUP_RESULT = "event_create_tiny_group_result"

    const val EVENT_DOWNLOAD_FILE_PREFIX = "event_download_file_prefix"

    /**
     * The const and the plain val on the next line hold the same text, so posting or observing
     * either name reaches the same listeners.
     */
    const val EVENT_BACKGROUND_CHANGED = "osne_event_version_changed"

    /**
     * A plain val is a real field read at run time. Unlike a const, it cannot appear in annotation
     * arguments or other constant expressions.
     */
    val EVENT_BACKGROUND_CHANGE = "osne_event_version_changed"

    const val EVENT_BACKGROUND_CHANGED_RESULT = "event_background_changed_result"

    const val EVENT_BACKGROUND_FETCH_BITMAP_FROM_CACHE = "event_background_fetch_bitmap_from_cache"

    const val EVENT_CONTACT_ADDED = "event_contact_added"
    const val EVENT_CONTACT_DELETED = "event_contact_deleted"

    const val EVENT_CONTACT_AVATAR_CHANGED = "osne_event_contact_avatar_changed"

    const val EVENT_MY_AVATAR_CHANGED = "event_my_avatar_changed"
    const val EVENT_SPACE_AVATAR_CHANGED = "event_space_avatar_changed"

    const val EVENT_CONTACT_PROFILE_CHANGED = "osne_event_contact_profile_changed"

    const val EVENT_MY_CONTACTS_CHANGED = "osne_event_my_contacts_changed"

    const val EVENT_CONTINUOUS_NOTIFICATION = "osne_event_continuous_notification"

    const val EVENT_MY_DEVICE_STATE_CHANGED = "event_my_device_state_changed"

    const val EVENT_MY_PASSCODE_CHANGED = "osne_event_my_passcode_changed"

    const val EVENT_MY_DEVICE_REMOTE_LOGOUT = "osne_event_my_device_remote_logout"

    const val EVENT_NETWORK_CHANGED = "osne_event_network_changed"

    const val EVENT_USER_LOGOUT = "osne_event_user_logout"
    const val EVENT_USER_LOGIN = "osne_event_user_login"

    const val EVENT_DEVICE_ONLINE = "osne_event_device_online"

    const val EVENT_SOCIAL_VIEW_MODIFIED = "osne_event_social_view_modified"
    const val EVENT_SOCIAL_VIEW_REMOVED = "osne_event_social_view_removed"
    const val EVENT_SOCIAL_VIEW_SWITCHED = "osne_event_social_view_switched"

    const val EVENT_DOWNLOAD_LIST_BUTTON_CLICK = "event_launch_download_list_check_task"

    const val EVENT_HVS_MESSAGE_DOWNLOAD_TOGGLE = "event_hvs_message_download_toggle"

    /**
     * Eleven contiguous values from 0 to 10, so a state can index an array of size 11 directly. A
     * new state placed after FINISHED keeps the range contiguous.
     */
    const val DOWNLOAD_STATE_DEFAULT = 0
    const val DOWNLOAD_STATE_DOWNLOADING = 1
    const val DOWNLOAD_STATE_PAUSE = 2
    const val DOWNLOAD_STATE_OFFLINE = 3
    const val DOWNLOAD_STATE_RED_ERROR = 4
    const val DOWNLOAD_STATE_GRAY_ERROR = 5
    const val DOWNLOAD_STATE_BLUE_ERROR = 6
    const val DOWNLOAD_STATE_BLACK_ERROR = 7
    const val DOWNLOAD_STATE_WHITE_ERROR = 8
    const val DOWNLOAD_STATE_BLACK_PENDING = 9
    const val DOWNLOAD_STATE_FINISHED = 10

    /**
     * Messages Fragment Items
     * */
    const val EVENT_MESSAGE_POP_MENU_TOGGLE = "event_message_pop_menu_toggle"
    const val EVENT_MESSAGE_LIST_ITEMS_VISIBLE_CHANGE = "event_message_list_items_visible_change"

    /**
     * Input Message - Normal Fragment
     * */
    const val EVENT_NEW_MESSAGE = "event_new_message"
    const val EVENT_NEW_FEED_MESSAGE = "event_new_feed_message"
    const val EVENT_NEW_GREETING_MESSAGE = "event_new_greeting_message"
    const val EVENT_NEW_FEED_NOTIFICATION = "event_new_feed_notification"
    const val EVENT_UNPLAYED_VOICE_MESSAGE = "event_unplayed_voice_message"
    const val EVENT_SEND_MLT_FILE_SUCCEED = "event_send_mlt_file_succeed"
    const val EVENT_MLT_ADD_TASK = "event_mlt_add_task"
    const val EVENT_MLT_PREPARING = "event_mlt_preparing"
    const val EVENT_MLT_PREPARING_END = "event_mlt_preparing_end"
    const val EVENT_MLT_MESSAGE_DOWNLOAD_TOGGLE = "event_mlt_message_download_toggle"
    const val EVENT_DISMISS_ALL_TEXT_POP = "event_dismiss_all_text_pop"


    /**
     * Commons
     * */
    const val EVENT_NEW_WEBRTC_MESSAGE = "event_new_webrtc_message"
    const val EVENT_UNREAD_MESSAGE = "event_unread_message"
    const val EVENT_UNREAD_GREETING_MESSAGE = "event_unread_greeting_message"
    const val EVENT_RECALL_MESSAGE_RECEIVED = "event_recall_message_received"
    const val EVENT_MARK_AS_READ = "event_mark_as_read"
    const val EVENT_DB_USER_INSERTED = "event_db_user_inserted"
    const val EVENT_MINOR_UPDATE = "event_minor_update"
    const val EVENT_MAJOR_UPDATE = "event_major_update"
    const val EVENT_CRITICAL_UPDATE = "event_critical_update"
    const val EVENT_FCM_TOKEN = "event_fcm_token"

    const val EVENT_UNREAD_MESSAGE_UPDATED = "event_unread_message_updated"


    const val EVENT_NUKED_CHAT_HISTORY = "event_nuked_chat_history"
    const val EVENT_CLEAR_CHAT_HISTORY = "event_clear_chat_history"
    const val EVENT_CLEAR_CHAT_HISTORY_RESULT = "EVENT_CLEAR_CHAT_HISTORY_RESULT"
    const val EVENT_SOCIAL_LOCAL_SILENT = "event_social_local_silent"


    const val EVENT_TOGGLE_MASTER_MODE = "event_toggle_master_mode"
    const val EVENT_CLEAR_INPUT_FOCUS = "event_clear_input_focus"

    const val EVENT_REFRESH_SPACE_YOURS_LIST_ITEM_AVATAR = "event_refresh_space_yours_list_item_avatar"


    const val EVENT_CHATS_ACTION_TINY_GROUP_CREATE = "event_chats_action_tiny_group_create"
    const val EVENT_CHATS_ACTION_TINY_GROUP_ADD = "event_chats_action_tiny_group_add"
    const val EVENT_CHATS_ACTION_TINY_GROUP_REMOVE = "event_chats_action_tiny_group_remove"
    const val EVENT_CHATS_ACTION_TINY_GROUP_LEAVE = "event_chats_action_tiny_group_leave"
    const val EVENT_CHATS_ACTION_TINY_GROUP_DISMISS = "event_chats_action_tiny_group_dismiss"
    const val EVENT_CHATS_ACTION_TINY_GROUP_ANY = "event_chats_action_tiny_group_any"
    const val EVENT_CHATS_ACTION_TINY_PROFILE_CHANGE = "event_chats_action_tiny_profile_change"


    const val EVENT_TINY_GROUP_ADD_MEMBER = "event_tiny_group_add_member"
    const val EVENT_TINY_GROUP_REMOVE_MEMBER = "event_tiny_group_remove_member"

    const val EVENT_VOIP_NEW_SOCKET_MSG = "event_voip_new_socket_msg"

    const val EVENT_FEED_POST_ITEM_LIKE_UPDATE = "event_feed_post_item_like_update"
    const val EVENT_FEED_POST_REMOVED_REMOTE = "event_feed_post_removed_remote"

    const val EVENT_FEED_POST_DELETED = "event_feed_post_deleted"

    const val EVENT_FEED_POST_SUCCEED = "event_feed_post_succeed"
    const val EVENT_FEED_PROFILE_BG_CLICKED = "event_feed_profile_bg_clicked"
    const val EVENT_FEED_MAP_SEARCH_RESULT = "event_feed_map_search_result"


    const val EVENT_FEED_FOLLOW_STATE_CHANGED = "event_feed_follow_state_changed"
    /**
     * Resolves at compile time to the base event name followed by "_unfollow", so a startsWith
     * test on EVENT_FEED_FOLLOW_STATE_CHANGED matches both events.
     */
    const val EVENT_FEED_FOLLOW_STATE_CHANGED_UNFOLLOW = EVENT_FEED_FOLLOW_STATE_CHANGED + "_unfollow"
    const val EVENT_REGISTER_PRIVACY_CLICKED = "event_register_privacy_clicked"
    const val EVENT_GROUP_CHOOSING_ITEM_CHECKED = "event_group_choosing_item_checked"
    const val EVENT_GROUP_CHOOSING_ITEM_SIZE = "event_group_choosing_item_size"
    const val EVENT_SET_GROUP_PROFILE_SUCCEED = "event_set_group_profile_succeed"
    const val EVENT_GROUP_BAR_ITEM_CLICKED = "event_group_bar_item_clicked"
    const val EVENT_SHARE_LIST_DIALOG_BOTTOM_BACK_PRESSED = "event_share_list_dialog_bottom_back_pressed"
    const val EVENT_UNREAD_SPACE_AND_NOTI_MESSAGE = "event_unread_space_and_noti_message"
    const val EVENT_UNREAD_SPACE_MESSAGE = "event_unread_space_message"
    const val EVENT_COMMUNITY_FRAGMENT_SWITCH_TO_YOURS = "event_community_fragment_switch_to_yours"

    const val EVENT_FEED_FOLLOW_CLICKED = "event_feed_follow_clicked"
    const val EVENT_GROUP_LIST_EMPTY = "event_group_list_empty"
    const val EVENT_MAP_REMOVE_CLICKED = "event_map_remove_clicked"
    const val EVENT_REGISTER_PRIVACY_LINK_CLICKED = "event_register_privacy_link_clicked"
    const val EVENT_SET_DISPLAY_NAME_SUCCEED = "event_set_display_name_succeed"



    /**
     * RESULT_CODE_QR_PARSED is 3, which differs from Activity.RESULT_OK (-1) and RESULT_CANCELED
     * (0), so a caller can tell a parsed QR result apart from both.
     */
    const val REQUEST_CODE_SCAN = 1
    const val REQUEST_CODE_PHOTO = 2
    const val RESULT_CODE_QR_PARSED = 3
    /**
     * File name prefixes. Those ending in an underscore keep the prefix separate from whatever is
     * appended after it.
     */
    const val PREFIX_HD = "hd_"
    const val PREFIX_BG = "bg_"
    const val PREFIX_AVATAR = "avatar_"
    const val PREFIX_PREVIEW = "preview_"
    const val PREFIX_VOICE = "voice_"
    const val PREFIX_VERSION_POP = "version_pop_"

    const val PREFIX_VERSION_RED_DOT = "version_red_dot"

    const val URL_GOOGLE_PLAY = "https://play.google.com/store/apps/details?id=com.jalberio.im"
    const val URL_INVITE_BASE = "https://im-home.example/kv/"

    const val URL_JALBERIO = "https://im-home.example"
    const val URL_JALBERIO_INVITE_TO_PC = "https://i.im-site.example/invite/"
    const val URL_JALBERIO_INVITE_TO_PC_DEBUG = "https://intl.im-site.example/home/invite/"
    const val URL_JALBERIO_SHARE = "https://im-home.example/mobile/sharepage.html"
    /**
     * Bare host names with no scheme or path, in the form Uri.getHost() returns, so they suit host
     * comparison rather than matching whole URLs.
     */
    const val URL_JALBERIO_APPLINK_HOST = "im-home.example"
    const val URL_JALBERIO_APPLINK_HOST_2 = "im-site.example"
    const val URL_JALBERIO_EMAIL = "mailto:support@im-home.example"
    const val URL_JALBERIO_TWITTER = "https://twitter.com/ImHomeApp"
    const val URL_FAQ = "https://im-home.example/faqs.html?app=android"
    const val URL_CREDITS = "https://im-home.example/credits.html?app=android"
    const val URL_TERMS_AND_PRIVACY = "https://im-home.example/terms_privacy_policy.html?app=android"

    /**
     * Query parameter names. Uri query lookups compare them case-sensitively.
     */
    const val URL_QUERY_KEY_NAME = "name"
    const val URL_QUERY_KEY_GREETING = "greeting"
    const val URL_QUERY_KEY_G = "g"
    const val URL_QUERY_KEY_SPACE_NAME = "space_name"

    /**
     * These are file names only, with no directory part, so the caller supplies the location.
     */
    const val COMPACT_CITY_G_NAMES = "city_names_g.compact"
    const val COMPACT_CITY_NAMES = "city_names_0.compact"
    const val COMPACT_CITY_IP_RANGES = "ip_ranges_city.compact"
    const val COMPACT_CITY_MNEMONIC = "mnemonic.compact"
    const val COMPACT_GLOBAL_SWARM = "global_swarm.bootstrap"

    const val COMPACT_BOOT_STRAP_NODES = "bootstrap.nodes"

    /**
     * The 600 ms interval is a Long, matching millisecond timing APIs.
     */
    const val DEBOUNCE_INTERVAL_MILLISECONDS = 600L
    /**
     * SUPPORTED_ABIS lists the device's ABIs in order of preference, so index 0 is the preferred
     * one. Being a plain val, it is read once, when the object is first initialized, and then
     * kept.
     */
    val ABI: String = Build.SUPPORTED_ABIS[0]
    /**
     * A Char, not a String. Kotlin's trim() treats it as whitespace, but Java's String.trim() only
     * strips characters up to U+0020 and leaves it.
     */
    const val NON_BREAKABLE_SPACE_UNICODE = 160.toChar() // Or U+00A0
    const val REGULAR_SPACE_CHARACTER = ' '
    /**
     * 3.2 × 1,048,576 = 3,355,443.2, truncated to a whole byte count.
     */
    const val FILE_SIZE_MAX_THRESHOLD = 3355443    // 3.2 MB

    /**
     * Int.MAX_VALUE seconds. Adding it to an Int timestamp, or multiplying it by 1000 in Int
     * arithmetic, overflows, so convert to Long first.
     */
    const val TTL_SECONDS_PERMANENT = Int.MAX_VALUE
    const val TTL_SECONDS_24_HOUR = 24 * 60 * 60    // 86400
    const val TTL_SECONDS_48_HOUR = 48 * 60 * 60    // 172800
    const val TTL_SECONDS_ONE_WEEK = 7 * 24 * 60 * 60      // 604800
    const val TTL_SECONDS_THREE_MONTH = 90 * 24 * 60 * 60 // 7,776,000
    /**
     * 30 days × 86,400 s = 2,592,000, which equals TTL_MILLISECONDS_ONE_MONTH divided by 1000.
     */
    const val TTL_SECONDS_ONE_MONTH = 2592000 // 30 days
    /**
     * 31,536,000 fits in an Int, but multiplying it by 1000 in Int arithmetic overflows
     * (31,536,000,000 is over 2,147,483,647), so widen to Long before converting to milliseconds.
     */
    const val TTL_SECONDS_ONE_YEAR = 365 * 24 * 60 * 60  // 31,536,000

    const val TTL_SECONDS_1_HOUR = 60 * 60 // 3600

    const val FULLSCREEN_LOADING_TIMEOUT = 15000L // 15 seconds in milliseconds
    const val IMMERSIVE_FLAG_TIMEOUT = 500L
    /**
     * An OR of View system UI flags. It is allowed as const because each flag is itself a
     * compile-time Int. Hide-navigation, fullscreen and immersive-sticky together hide the bars,
     * and a swipe brings them back only for a moment. The two layout flags keep the content laid
     * out as if the bars were absent, so it does not shift when they appear.
     */
    const val FLAGS_FULLSCREEN =
        View.SYSTEM_UI_FLAG_LOW_PROFILE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    /**
     * Equals 4224. The next mask is the same bits plus bit 4 (value 16), giving 4240. A test
     * (payload and PAYLOAD_UNREAD_CHANGE_ONLY) == PAYLOAD_UNREAD_CHANGE_ONLY therefore holds for
     * both, and only plain equality tells them apart.
     */
    const val PAYLOAD_UNREAD_CHANGE_ONLY = 0b0001000010000000
    const val PAYLOAD_AVATAR_CHANGE_ONLY = 0b0001000010010000
    const val ACTION_HEAD_TO_HOME = 11
    const val ACTION_REBOOT_APP = 12
    const val TRACE_LOGIN_ = "login"
    const val TRACE_INIT_DESO = "init_deso"

    const val PARCEL_GREETING_MESSAGE = "parcel_greeting_message"

    /**
     * A single U+2002 EN SPACE character. Kotlin's trim() removes it and isBlank() returns true
     * for it, so code that trims or rejects blank ids turns this value into an empty string or
     * drops it.
     */
    const val UID_EVERYONE = "\u2002"


    /**
     * A plain val rather than const, so reading it goes through the object at run time instead of
     * being copied into the caller.
     */
    val UNIVERSE_TAB_ENABLE = true

    /**
     * Nested constants for calls, reached as Constants.Rtc.NAME. Their values live in the same
     * string space as the outer event names, so equal strings would be indistinguishable.
     */
    object Rtc {
        const val EVENT_PEER_CONNECTION_BUSY = "event_peer_connection_busy"

        /**
         * Short lowercase result words, compared by exact string equality.
         */
        const val RTC_MESSAGE_RESULT_BUSY = "busy"
        const val RTC_MESSAGE_RESULT_REJECT = "reject"
        const val RTC_MESSAGE_RESULT_CANCEL = "cancel"
        const val RTC_MESSAGE_RESULT_CLOSE = "close"

        const val VIDEO_TRACK_ID = "wm_video_track"
        const val AUDIO_TRACK_ID = "wm_audio_track"

        const val INTENT_WEBRTC_SESSION_ENTITY = "intent_target_peer"

        const val INTENT_IS_CALLEE = "intent_is_callee"
        const val INTENT_IS_CALLER = "intent_is_caller"

        const val EVENT_PEER_CONNECTION_CREATED = "event_peer_connection_created"

        const val EVENT_PEER_CONNECTION_DISCONNECTED = "event_peer_connection_disconnected"
        const val EVENT_PEER_CONNECTION_DESTROYED = "event_peer_connection_destroyed"

        const val EVENT_PEER_CONNECTION_ANSWER_BY_OTHER_DEVICE = "event_peer_connection_answer_by_other_device"

        const val EVENT_VOIP_REGULAR_CLOSED_DESO = "event_voip_regular_closed_deso"

        const val EVENT_AUTO_ACCEPT = "event_auto_accept"
        const val EVENT_AUTO_DECLINE = "event_auto_decline"

        const val EVENT_STOP_ALL_MEDIA = "event_stop_all_media"

    }



    // Language Management
    @JvmField
    var LOCALE_DEVICE_SYSTEM = Locale.ENGLISH
    var LOCALE_DEVICE_LOCATION = Locale.ENGLISH
    /**
     * Starts as uppercase "EN", while LANGUAGE_EN is lowercase "en", so comparing these two with
     * plain equals needs case folding to match.
     */
    var LANGUAGE_DEVICE_LOCATION: String = "EN"

}
