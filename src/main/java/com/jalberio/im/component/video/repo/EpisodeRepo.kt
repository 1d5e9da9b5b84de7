/*
 * Supports the episode player for video messages by talking to a local episode server through
 * Retrofit and by keeping per-user, per-show settings in a key-value store whose keys all start
 * with the logged-in uid. triggerEpisodes fetches the show's listing, raises the stored episode
 * count, fills the message's detail text and caches an in-memory episode list, then reports the
 * episode to resume at on the main thread. The key "<uid>_<showId>" is shared: saveProgress and
 * saveEpisodeData write the current episode number there, and loadStoredPosition reads it back.
 * The URL builders derive playback and subtitle addresses from getBaseUrl. The labelling helpers
 * turn language tags into display names, and pickPreferredQualities orders the server's quality
 * names.
 */
package com.jalberio.im.component.video.repo

import android.icu.util.ULocale
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.LanguageNames
import com.jalberio.im.component.utils.extension.KvType
import com.jalberio.im.component.utils.extension.defaultKv
import com.jalberio.im.component.utils.extension.complexType
import com.jalberio.im.component.utils.extension.showId
import com.jalberio.im.component.utils.extension.openGraphKv
import com.jalberio.im.component.utils.extension.getStringOrEmpty
import com.jalberio.im.component.utils.extension.getVideoData
import com.jalberio.im.component.utils.extension.launchRequest
import com.jalberio.im.component.utils.extension.putKv
import com.jalberio.im.component.video.WmEpisodePlayerActivity
import com.jalberio.im.component.video.model.EpisodeListRequestBody
import com.jalberio.im.component.video.model.EpisodeListResponseData
import com.jalberio.im.component.video.model.EpisodePostBody
import com.jalberio.im.component.video.model.EpisodePostValueData
import com.jalberio.im.component.video.model.EpisodeResponseData
import com.jalberio.im.component.video.model.EpisodeSubtitleData
import com.jalberio.im.component.video.model.WmEpisodeAudioData
import com.jalberio.im.component.video.model.WmEpisodeData
import com.jalberio.im.core.BaseActivity
import logging.Logger
import Peers.NativeClassHolder
import app.res2.StringResourceIds
import unnamed.LoginRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * A singleton, so episodeLists and episodeActive are process-wide and shared by every caller.
 */
object EpisodeRepo {

    /**
     * Builds the one-line "rating | genre | country | year" text on the message's video data and
     * drops each part that is missing or is the literal string "null". For example, ageRating "R",
     * type "drama" and no country or year give "16+ | drama".
     */
    fun fillDetail(msg: Message?, newData: EpisodePostBody?) {
        // A null newData leaves the message untouched.
        if (newData == null) return
        val ageRating = mapAgeRating(newData.ageRating)
        // The rating comes first, so it carries no separator; mapAgeRating already returns "" for
        // any code it does not know.
        val ageRatingSubStr = when {
            ageRating.isNotEmpty() && ageRating != "null" -> ageRating
            else -> ""
        }
        val genreSubStr = when {
            newData.type.isNullOrEmpty() || newData.type == "null" -> ""
            else -> " | ${newData.type}"
        }
        // Turns a country code into an English country name; a code with no matching locale is
        // kept as it is.
        val country = getCountryDisplayName(newData.country.orEmpty())
        val countrySubStr = when {
            country.isNotEmpty() && country != "null" -> " | $country"
            else -> ""
        }.let {
            // A non-empty countryDisplay from the server replaces the computed country name.
            if (!newData.countryDisplay.isNullOrEmpty()) {
                " | ${newData.countryDisplay}"
            } else it
        }
        val yearSubStr = when {
            !newData.year.isNullOrEmpty() && newData.year != "null" -> " | ${newData.year}"
            else -> ""
        }
        // removePrefix drops the leading separator when the rating is empty, e.g. "" + " | drama"
        // becomes "drama". If getVideoData returns null, nothing is set.
        msg?.getVideoData()?.detail = "$ageRatingSubStr$genreSubStr$countrySubStr$yearSubStr".removePrefix(" | ")
        // The tags are joined with commas; the result is null when there are no tags.
        msg?.getVideoData()?.tagDisplay = msg?.getVideoData()?.tags?.joinToString(",")
    }

    /**
     * Fetches the listing on the IO dispatcher. onEpisodesRetrieved is switched to the main
     * thread, while onEpisodeNetError is invoked directly from the IO coroutine.
     */
    fun triggerEpisodes(
        activity: WmEpisodePlayerActivity,
        msg: Message?,
        onEpisodesRetrieved: ((episode: Int) -> Unit),
        onEpisodeNetError: (() -> Unit),
    ) {
        // With a null message nothing is launched and neither callback fires.
        msg ?: return
        activity.lifecycleScope.launch(Dispatchers.IO) {
            // Without a dataHost the coroutine ends with no callback at all.
            val url = msg.getVideoData()?.dataHost ?: return@launch
            val service = RetrofitProvider.getRetrofit(
                getBaseUrl()
            ).create(EpisodeNetService::class.java)
            val body = EpisodeListRequestBody(
                dataHost = url,
                episodes = msg.getVideoData()?.episodes,
            )
            try {
                val lists = service.episodeList(
                    msg.showId,
                    body
                ).execute().body()
                // Only a response with code 0 updates the stored count and the detail text.
                // Otherwise the list below is still built, from whatever count was stored earlier.
                if (lists?.code == 0) {
                    // saveEpisodeCount only ever raises the stored count; a missing count is
                    // passed as 1.
                    saveEpisodeCount(msg.showId, lists.info?.episodeCount ?: 1)
                    fillDetail(msg, lists.info)
                }
                // The episode numbers are 1-based: a saved count of 3 lists [1, 2, 3]. With no
                // saved count the default of 1 lists [1].
                val countSession = getSavedEpisodeCount(msg.showId)
                // Every entry shares the response's duration. The title is the message's own title
                // when the type is "movie" and the show title otherwise; both are null when the
                // response body is null.
                val episodes = 0.until(countSession).map {
                    WmEpisodeData(
                        duration = lists?.info?.duration,
                        episodeNumber = it + 1,
                        title = if (lists?.info?.type == "movie") {
                            msg.getVideoData()?.title
                        } else {
                            lists?.info?.title
                        }
                    )
                }
                // Replaces any earlier list for this show; getEpisodes reads it from here.
                episodeLists[msg.showId] = episodes
                // Playback resumes at the episode saveProgress kept, 1 when none was kept.
                val episode = loadStoredPosition(msg.showId)
                // Posted to the activity's lifecycleScope, so the callback is dropped if that
                // scope is already cancelled.
                activity.lifecycleScope.launch(Dispatchers.Main.immediate) {
                    onEpisodesRetrieved(episode)
                }
            } catch (e: Exception) {
                // Catches failures of the request itself, of reading the body, and of building the
                // list.
                onEpisodeNetError()
            }
        }
    }

    /**
     * Sends fire-and-forget requests with no loading indicator. Only when complexType is 4 does it
     * also request the listing to update the stored count; the preHeat request for the current
     * episode is always sent, and its result is ignored.
     */
    fun prepareEpisodes(
        scope: CoroutineScope,
        msg: Message?
    ) {
        // Without video data no request is made.
        val md = msg?.getVideoData() ?: return
        if (msg.complexType == 4) {
            scope.launchRequest<EpisodeListResponseData>(showLoading = false) { callback ->
                callback.setCall(
                    RetrofitProvider.getRetrofit(
                        getBaseUrl()
                    ).create(EpisodeNetService::class.java).episodeList(
                        msg.showId, EpisodeListRequestBody(
                            dataHost = md.dataHost,
                            episodes = md.episodes,
                        )
                    )
                )
                // The count is saved from the setOnError handler, and only when that data carries
                // code 0.
                callback.setOnError { retData ->
                    if (retData?.code == 0) {
                        saveEpisodeCount(msg.showId, retData.info?.episodeCount ?: 1)
                    }
                }
            }
        }

        scope.launchRequest<EpisodeResponseData>(showLoading = false) { callback ->
            callback.setCall(
                RetrofitProvider.getRetrofit(
                    getBaseUrl()
                ).create(EpisodeNetService::class.java).preHeat(
                    EpisodePostBody(
                        dataHost = md.dataHost,
                        showId = md.showId,
                        episode = md.episode,
                        episodes = md.episodes,
                    )
                )
            )
        }
    }

    /**
     * The episodes of each show as last listed by triggerEpisodes, by show id.
     */
    private val episodeLists = HashMap<String, List<WmEpisodeData>>()

    /**
     * A null show id is looked up under ""; an unknown show gives an empty list.
     */
    fun getEpisodes(showId: String?): List<WmEpisodeData> = episodeLists[showId ?: ""] ?: emptyList()

    /**
     * Remembers episode as the one to resume the show at, under the key saveEpisodeData uses for
     * the episode number.
     */
    fun saveProgress(showId: String?, episode: Int) {
        // A null or empty show id writes nothing.
        if (showId.isNullOrEmpty()) return
        putKv("${LoginRepository.uid}_$showId", episode)
    }

    /**
     * Reads "<uid>_<key>_episodes_count" and returns 1 when the key is empty or nothing is stored.
     */
    fun getSavedEpisodeCount(messageKey: String?): Int {
        if (messageKey.isNullOrEmpty()) return 1
        val key = "${LoginRepository.uid}_${messageKey}_episodes_count"
        // The type is fixed to DEFAULT, so the when always picks defaultKv; the other loaders
        // below follow the same pattern.
        val type = KvType.DEFAULT
        val mmkv = when (type) {
            KvType.DEFAULT -> defaultKv
            KvType.OPEN_GRAPH -> openGraphKv
        }
        val count = mmkv.getInt(key, 1)
        Logger.debug("kv cache getKV[$key, $count] type[$type]")
        return count
    }

    /**
     * Stores the count only when it grows. If the stored count is 5, a new count of 3 is ignored
     * and a new count of 8 is stored. Counts of 1 or less are never written, since the default
     * read is already 1.
     */
    fun saveEpisodeCount(messageKey: String?, count: Int) {
        if (messageKey.isNullOrEmpty() || count <= getSavedEpisodeCount(messageKey)) return
        putKv("${LoginRepository.uid}_${messageKey}_episodes_count", count)
    }

    /**
     * Runs on the app-wide scope so the stop request outlives the activity. Both callbacks run on
     * the IO thread.
     */
    fun stopEpisode(
        messageKey: String,
        episodeNumber: Int,
        onSuccess: (() -> Unit)? = null,
        onNetError: (() -> Unit)? = null
    ) {
        WmApp.appScope.launch(Dispatchers.IO) {
            try {
                RetrofitProvider.getRetrofit(
                    getBaseUrl()
                ).create(EpisodeNetService::class.java).stop(
                    EpisodePostBody(
                        showId = messageKey,
                        episodeNum = episodeNumber,
                    )
                ).execute()
                // The response is not inspected. With Retrofit, execute() does not throw on an
                // HTTP error status, so onSuccess also runs in that case.
                onSuccess?.invoke()
            } catch (e: Exception) {
                Logger.debug("video episode stop[$episodeNumber] e[$e]")
                onNetError?.invoke()
            }
        }
    }

    /**
     * Sends start with the episode count and the episode list, then hands the body to the callback
     * on the main thread; that body may be null. onNetError runs on the IO thread.
     */
    fun startEpisodes(
        activity: WmEpisodePlayerActivity,
        message: Message?,
        episodes: Int,
        resolutionChangeCallback: (details: EpisodeResponseData?) -> Unit,
        onNetError: (() -> Unit)
    ) {
        message?.getVideoData()?.let { md ->
            activity.lifecycleScope.launch(Dispatchers.IO) {
                // A missing dataHost or showId ends the request silently, with no callback.
                val dataHost = md.dataHost ?: return@launch
                val showId = md.showId ?: return@launch
                try {
                    val details = RetrofitProvider.getRetrofit(
                        getBaseUrl()
                    ).create(EpisodeNetService::class.java).start(
                        EpisodePostBody(
                            dataHost = dataHost, showId = showId, episodeCount = episodes,
                            episodes = md.episodes
                        )
                    ).execute().body()
                    activity.lifecycleScope.launch(Dispatchers.Main.immediate) {
                        resolutionChangeCallback(details)
                    }
                } catch (e: Exception) {
                    onNetError()
                }
            }
        }
    }

    /**
     *
     * @param message message body of video or episode
     * @param resolutionChangeCallback change callback
     */
    fun startEpisode(
        activity: BaseActivity,
        message: Message?,
        resolutionChangeCallback: () -> Unit,
        onNetError: (() -> Unit)
    ) {
        // Needs dataHost, showId and episode, and otherwise does nothing. The response body is not
        // passed on, and resolutionChangeCallback runs on the IO thread once execute returns.
        message?.getVideoData()?.let { md ->
            activity.lifecycleScope.launch(Dispatchers.IO) {
                val dataHost = md.dataHost ?: return@launch
                val showId = md.showId ?: return@launch
                val episode = md.episode ?: return@launch
                try {
                    val details = RetrofitProvider.getRetrofit(
                        getBaseUrl()
                    ).create(EpisodeNetService::class.java).start(
                        EpisodePostBody(
                            dataHost = dataHost, showId = showId, episode = episode
                        )
                    ).execute().body()
                    resolutionChangeCallback()
                } catch (e: Exception) {
                    onNetError()
                }
            }
        }

    }

    /**
     *
     * @return direct access video endpoint
     *
     */
    fun buildVideoUrl(
        msg: Message?,
        episode: Int,
        resolution: String,
    ): String {
        // A null message gives an empty string.
        msg ?: return ""
        val md = msg.getVideoData()
        // Show "abc", episode 2 and resolution "HD" give "<base>abc/2/video.mp4?q=HD". A null
        // video data or show id puts the text "null" into the path.
        var videoUrl = "${getBaseUrl()}${md?.showId}/$episode/video.mp4"
        // An empty resolution leaves out the query parameter.
        if (resolution.isNotEmpty()) {
            videoUrl = "$videoUrl?q=$resolution"
        }

        // http://[host]:[port]/episode/[show_id]/[episode number]/video.mp4?q=[profile]
        return videoUrl
    }

    /**
     *
     * @return subtitles of the message, with their urls set for the given episode
     */
    fun buildSubtitleUrls(
        msg: Message,
        episode: Int
    ): List<EpisodeSubtitleData>? {
        // Sets url on each subtitle object in place, then returns the subtitles read again through
        // getVideoData.
        msg.getVideoData()?.let { md ->
            val showId = md.showId
            md.subtitles?.forEach { subtitle ->
                subtitle.url = "${getBaseUrl()}$showId/$episode/${subtitle.endpoint}"
            }
        }

        // http://[host]:[port]/episode/[show_id]/[episode number]/[endpoint]
        return msg.getVideoData()?.subtitles
    }

    /**
     * Returns "SD" when no quality has been saved for this key.
     */
    fun loadQuality(msgKey: String?): String? {
        val key = "${LoginRepository.uid}_${msgKey}_quality"
        val type = KvType.DEFAULT
        val mmkv = when (type) {
            KvType.DEFAULT -> defaultKv
            KvType.OPEN_GRAPH -> openGraphKv
        }
        // The cast is safe because a non-null default is passed.
        val quality = mmkv.getString(key, "SD") as String
        Logger.debug("kv cache getKV[$key, $quality] type[$type]")
        return quality
    }

    /**
     * Writes the key that loadQuality reads.
     */
    fun saveQuality(msgKey: String?, quality: String) {
        putKv("${LoginRepository.uid}_${msgKey}_quality", quality)
    }

    /**
     * Returns "" when no subtitle language has been saved.
     */
    fun loadSubtitle(msgKey: String?): String? {
        val key = "${LoginRepository.uid}_${msgKey}_subtitle"
        val type = KvType.DEFAULT
        val mmkv = when (type) {
            KvType.DEFAULT -> defaultKv
            KvType.OPEN_GRAPH -> openGraphKv
        }
        val subtitle = mmkv.getString(key, "") as String
        Logger.debug("kv cache getKV[$key, $subtitle] type[$type]")
        return subtitle
    }

    /**
     * Writes the key that loadSubtitle reads.
     */
    fun saveSubtitle(msgKey: String?, language: String) {
        putKv("${LoginRepository.uid}_${msgKey}_subtitle", language)
    }

    /**
     * Returns "" when nothing has been saved; saveFormatId writes the same key.
     */
    fun loadFormatId(msgKey: String?): String? {
        val key = "${LoginRepository.uid}_${msgKey}_formatId"
        val type = KvType.DEFAULT
        val mmkv = when (type) {
            KvType.DEFAULT -> defaultKv
            KvType.OPEN_GRAPH -> openGraphKv
        }
        val formatId = mmkv.getString(key, "") as String
        Logger.debug("kv cache getKV[$key, $formatId] type[$type]")
        return formatId
    }

    fun saveFormatId(msgKey: String?, format: String) {
        putKv("${LoginRepository.uid}_${msgKey}_formatId", format)
    }

    /**
     * Reads the show-level JSON that saveShowData wrote. A missing key, empty JSON or unparsable
     * JSON all give null.
     */
    fun loadShowData(msgKey: String?): EpisodePostValueData? {
        if (msgKey.isNullOrEmpty()) return null
        val key = "${LoginRepository.uid}_${msgKey}_show"
        val type = KvType.DEFAULT
        val mmkv = when (type) {
            KvType.DEFAULT -> defaultKv
            KvType.OPEN_GRAPH -> openGraphKv
        }
        val json = mmkv.getString(key, "") as String
        Logger.debug("kv cache getKV[$key, $json] type[$type]")
        if (json.isEmpty()) return null
        val adapter = SettingRepository.moshi.adapter(EpisodePostValueData::class.java)
        return try {
            // fromJson may return null or throw; both cases end as null.
            adapter.fromJson(json)
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * Reads the per-episode record stored under "<uid>_<showId>_<episode>" by saveEpisodeData.
     */
    fun loadEpisodeData(msgKey: String?, episode: Int): EpisodePostValueData? {
        if (msgKey.isNullOrEmpty()) return null
        val key = "${LoginRepository.uid}_${msgKey}_$episode"
        val type = KvType.DEFAULT
        val mmkv = when (type) {
            KvType.DEFAULT -> defaultKv
            KvType.OPEN_GRAPH -> openGraphKv
        }
        val json = mmkv.getString(key, "") as String
        Logger.debug("kv cache getKV[$key, $json] type[$type]")
        if (json.isEmpty()) return null
        val adapter = SettingRepository.moshi.adapter(EpisodePostValueData::class.java)
        return try {
            adapter.fromJson(json)
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * Writes two keys. For show "abc" and number 3, "<uid>_abc" gets 3 (the key loadStoredPosition
     * reads) and "<uid>_abc_3" gets the JSON. If serialization fails, the JSON is "" and neither
     * key is written.
     */
    fun saveEpisodeData(data: EpisodePostValueData?) {
        data ?: return
        val adapter = SettingRepository.moshi.adapter(EpisodePostValueData::class.java)
        val json = try {
            adapter.toJson(data)
        } catch (e: Throwable) {
            null
        } ?: ""
        if (data.showId.isNotEmpty() && json.isNotEmpty()) {
            putKv("${LoginRepository.uid}_${data.showId}", data.number)
            putKv("${LoginRepository.uid}_${data.showId}_${data.number}", json)
        }
    }

    /**
     * Stores under "<uid>_<showId>_show", the key loadShowData reads; an empty show id or a failed
     * serialization writes nothing.
     */
    fun saveShowData(data: EpisodePostValueData?) {
        data ?: return
        val adapter = SettingRepository.moshi.adapter(EpisodePostValueData::class.java)
        val json = try {
            adapter.toJson(data)
        } catch (e: Throwable) {
            null
        } ?: ""
        if (data.showId.isNotEmpty() && json.isNotEmpty()) {
            putKv("${LoginRepository.uid}_${data.showId}_show", json)
        }
    }

    /**
     * Defaults to 1, so a show with no saved progress starts at episode 1.
     */
    fun loadStoredPosition(key: String): Int {
        val kvKey = "${LoginRepository.uid}_$key"
        val type = KvType.DEFAULT
        val mmkv = when (type) {
            KvType.DEFAULT -> defaultKv
            KvType.OPEN_GRAPH -> openGraphKv
        }
        val position = mmkv.getInt(kvKey, 1)
        Logger.debug("kv cache getKV[$kvKey, $position] type[$type]")
        return position
    }

    /**
     * Returns false for a null key or when nothing has been saved; unlike the count helpers, an
     * empty key is not rejected.
     */
    fun isDialogShown(msgKey: String?): Boolean {
        if (msgKey == null) return false
        val key = "${LoginRepository.uid}_${msgKey}_episode_dialog_showed"
        val type = KvType.DEFAULT
        val mmkv = when (type) {
            KvType.DEFAULT -> defaultKv
            KvType.OPEN_GRAPH -> openGraphKv
        }
        val shown = mmkv.getBoolean(key, false)
        Logger.debug("kv cache getKV[$key, $shown] type[$type]")
        return shown
    }

    fun saveDialogShown(msgKey: String?, shown: Boolean) {
        if (msgKey == null) return
        val key = "${LoginRepository.uid}_${msgKey}_episode_dialog_showed"
        putKv(key, shown)
    }

    /**
     * Builds one entry per label, in order. A display such as "français (fr-FR)" names the
     * language in that language, followed by the raw label.
     */
    fun buildAudioTracks(audioTracks: List<String>?): List<WmEpisodeAudioData> {
        val episodeAudioData = mutableListOf<WmEpisodeAudioData>()
        try {
            // numbers the tracks whose language could not be identified
            var unknownTrackCount = 0
            // Any exception stops the loop and is logged; the entries added so far are still
            // returned.
            audioTracks?.forEachIndexed { _, audioLabel ->
                val localeInfo = WmEpisodeAudioData()
                var systemHitLocale: Locale? = null
                // Handles two label forms. A three-letter code is mapped through iso3ToIso2. A
                // hyphenated tag uses its first part, with "no" replaced by "nb". Any other label,
                // such as "en", matches neither branch and becomes a numbered unknown track.
                if (audioLabel.length == 3 && !audioLabel.contains("-")) {
                    for (locale in ULocale.getAvailableLocales()) {
                        if (locale.language.lowercase() == LanguageNames.iso3ToIso2(audioLabel)) {
                            localeInfo.locale = locale
                            break
                        }
                    }
                } else if (audioLabel.contains("-")) {
                    val finalAudioLabel = audioLabel.split("-").getOrNull(0)?.let {
                        if (it.lowercase() == "no") {
                            "nb"
                        } else {
                            it
                        }
                    } ?: ""
                    for (locale in ULocale.getAvailableLocales()) {
                        if (locale.language.lowercase() == finalAudioLabel.lowercase()) {
                            localeInfo.locale = locale
                            break
                        }
                    }
                    // systemHitLocale is only looked up for hyphenated labels and is used only for
                    // the direction test. For three-letter labels it stays null, and TextUtils
                    // treats a null locale as left-to-right.
                    for (locale in Locale.getAvailableLocales()) {
                        if (locale.language.lowercase() == finalAudioLabel.lowercase()) {
                            systemHitLocale = locale
                            break
                        }
                    }
                }
                if (localeInfo.locale != null) {
                    val locale = localeInfo.locale
                    if (locale != null) {
                        localeInfo.display = "${locale.getDisplayLanguage(localeInfo.locale)} ($audioLabel)"
                        // Prepends U+200E, the left-to-right mark, when the language is written
                        // right to left.
                        if (TextUtils.getLayoutDirectionFromLocale(systemHitLocale) == View.LAYOUT_DIRECTION_RTL) {
                            localeInfo.display = "\u200e${locale.getDisplayLanguage(localeInfo.locale)} ($audioLabel)"
                        }
                    }
                } else {
                    // Only unmatched labels are numbered. For ["en", "fra", "xx"], "en" is
                    // formatted with 1 and "xx" with 2.
                    unknownTrackCount++
                    localeInfo.display = String.format(getStringOrEmpty(StringResourceIds.AUDIO_TRACK), unknownTrackCount)
                }
                episodeAudioData.add(localeInfo)
            }
        } catch (e: Throwable) {
            Logger.error(e)
        }
        return episodeAudioData
    }

    /**
     * A null input gives an empty list. Otherwise the same objects are changed in place and
     * returned, and entries with a null label are skipped unchanged.
     */
    fun labelSubtitles(subtitles: List<EpisodeSubtitleData>?): List<EpisodeSubtitleData>? {
        if (subtitles == null) return emptyList()
        try {
            for (subtitle in subtitles) {
                val label = subtitle.label ?: continue
                var systemHitLocale: Locale? = null
                // Uses the same label rules as buildAudioTracks, but an unmatched label is
                // displayed as the label itself.
                if (label.length == 3 && !label.contains("-")) {
                    subtitle.locale = ULocale.getAvailableLocales().firstOrNull { locale ->
                        locale.language.lowercase() == LanguageNames.iso3ToIso2(label)
                    }
                } else if (label.contains("-")) {
                    val finalAudioLabel = label.split("-").getOrNull(0)?.let {
                        if (it.lowercase() == "no") {
                            "nb"
                        } else {
                            it
                        }
                    } ?: ""
                    subtitle.locale = ULocale.getAvailableLocales().firstOrNull { locale ->
                        locale.language.lowercase() == finalAudioLabel.lowercase()
                    }
                    for (locale in Locale.getAvailableLocales()) {
                        if (locale.language.lowercase() == finalAudioLabel.lowercase()) {
                            systemHitLocale = locale
                            break
                        }
                    }
                }

                if (subtitle.locale != null) {
                    val systemLocale = subtitle.locale?.getDisplayLanguage(subtitle.locale)
                    subtitle.display = "$systemLocale (${subtitle.label})"
                    if (TextUtils.getLayoutDirectionFromLocale(systemHitLocale) == View.LAYOUT_DIRECTION_RTL) {
                        subtitle.display = "\u200e${subtitle.locale?.getDisplayLanguage(subtitle.locale)} (${subtitle.label})"
                    }
                } else {
                    subtitle.display = subtitle.label
                }

                // The label "no-NO" always gets this fixed display, whatever the lookup found.
                if (subtitle.label == "no-NO") {
                    subtitle.display = "nynorsk (no-NO)"
                }
            }
        } catch (e: Throwable) {
            Logger.error(e)
        }
        return subtitles
    }

    /**
     * Keeps at most one name per tier, in the fixed order UHD, QHD, FHD, HD, FSD, SD. A plain name
     * wins over its "4" variant, the server's casing is kept and unknown names are dropped. For
     * example, ["sd", "HD4", "HD", "X"] gives ["HD", "sd"]. A null or empty input gives null.
     */
    fun pickPreferredQualities(supportedQualities: List<String?>?): List<String?>? {
        if (supportedQualities.isNullOrEmpty()) return null
        val preferredQualities = mutableListOf<String?>()
        val uhd = supportedQualities.firstOrNull { it.equals("UHD", true) } ?: ""
        val uhd4 = supportedQualities.firstOrNull { it.equals("UHD4", true) } ?: ""
        when {
            uhd.isNotEmpty() -> preferredQualities.add(uhd)

            uhd4.isNotEmpty() -> preferredQualities.add(uhd4)
        }
        val qhd = supportedQualities.firstOrNull { it.equals("QHD", true) } ?: ""
        val qhd4 = supportedQualities.firstOrNull { it.equals("QHD4", true) } ?: ""
        when {
            qhd.isNotEmpty() -> preferredQualities.add(qhd)
            qhd4.isNotEmpty() -> preferredQualities.add(qhd4)
        }
        val fhd = supportedQualities.firstOrNull { it.equals("FHD", true) } ?: ""
        val fhd4 = supportedQualities.firstOrNull { it.equals("FHD4", true) } ?: ""
        when {
            fhd.isNotEmpty() -> preferredQualities.add(fhd)
            fhd4.isNotEmpty() -> preferredQualities.add(fhd4)
        }
        val hd = supportedQualities.firstOrNull { it.equals("HD", true) } ?: ""
        val hd4 = supportedQualities.firstOrNull { it.equals("HD4", true) } ?: ""
        when {
            hd.isNotEmpty() -> preferredQualities.add(hd)
            hd4.isNotEmpty() -> preferredQualities.add(hd4)
        }
        val fsd = supportedQualities.firstOrNull { it.equals("FSD", true) } ?: ""
        val fsd4 = supportedQualities.firstOrNull { it.equals("FSD4", true) } ?: ""
        when {
            fsd.isNotEmpty() -> preferredQualities.add(fsd)
            fsd4.isNotEmpty() -> preferredQualities.add(fsd4)
        }
        val sd = supportedQualities.firstOrNull { it.equals("SD", true) } ?: ""
        val sd4 = supportedQualities.firstOrNull { it.equals("SD4", true) } ?: ""
        when {
            sd.isNotEmpty() -> preferredQualities.add(sd)
            sd4.isNotEmpty() -> preferredQualities.add(sd4)
        }
        return preferredQualities
    }

    /**
     * Every request and URL built in this object starts from this base, and the port is read
     * afresh on each call.
     */
    fun getBaseUrl(): String {
        val port = episodeServerPort
        return "http://127.0.0.1:$port/episode/"
    }

    /**
     * Falls back to port 0 when the native call throws or returns null.
     */
    private val episodeServerPort: Int
        get() = runCatching {
            NativeClassHolder.instance.osnEvssGetPort()
        }.getOrNull() ?: 0

    var episodeActive = false

    /**
     * Scans the ICU locales for a country match, ignoring case, and returns the English name of
     * the first match.
     */
    fun getCountryDisplayName(countryCode: String): String {
        for (locale in ULocale.getAvailableLocales()) {
            if (locale.country.lowercase() == countryCode.lowercase()) {
                return locale.getDisplayCountry(ULocale.ENGLISH) ?: countryCode
            }
        }
        return countryCode
    }

    /**
     * Maps five rating codes; anything else, including null, gives "".
     */
    fun mapAgeRating(ageRating: String?) = when (ageRating) {
        "G" -> "All"
        "PG" -> "10+"
        "PG-13" -> "13+"
        "R" -> "16+"
        "NC-17" -> "18+"
        else -> ""
    }
}
