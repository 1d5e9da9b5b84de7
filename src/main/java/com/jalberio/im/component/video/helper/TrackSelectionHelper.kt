/*
 * Bridges track-change events from the host activity to the player's tracks dialog, and applies
 * the user's track choices to ExoPlayer's DefaultTrackSelector. Two observers registered at
 * construction refresh the dialog's audio and subtitle lists from getTrackFormats whenever a
 * Format arrives. overrideTrackById and overrideTrackByLabel find a renderer of the requested
 * type, search its track groups for a matching format and install a SelectionOverride.
 * selectSubtitleTrack also drives the subtitleEnabled flag and subtitle visibility. Every lookup
 * reads currentMappedTrackInfo, so nothing is listed or overridden until the player has mapped its
 * tracks.
 */
package com.jalberio.im.component.video.helper

import logging.Logger
import androidx.lifecycle.Observer
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.jalberio.im.component.utils.extension.getComplexVideoData
import com.jalberio.im.component.utils.extension.getStringOrEmpty
import com.jalberio.im.component.utils.extension.observeEvent
import com.jalberio.im.component.video.WmSubtitleVideoPlayer
import app.player.VideoPlayerAdapter
import app.res2.StringResourceIds

/**
 * Holds the subtitle player; each track method reaches the underlying ExoPlayer through
 * gsyVideoManager.playerManager cast to VideoPlayerAdapter.
 */
class TrackSelectionHelper(val player: WmSubtitleVideoPlayer) {
    init {
        // Inside these Observer lambdas, this is the enclosing TrackSelectionHelper, so the helper
        // passes itself to the handlers.
        player.activity.observeEvent(
            "event_episodes_audio_track_changed",
            Format::class.java,
            Observer { format ->
                onAudioTrackChanged(this, player, format)
            },
        )

        player.activity.observeEvent(
            "event_episodes_subtitle_track_changed",
            Format::class.java,
            Observer {
                onSubtitleTrackChanged(player, this, it)
            },
        )
    }

    /**
     * Set only by selectSubtitleTrack: true after a real label is chosen, false after an empty id
     * or the localized off string.
     */
    var subtitleEnabled: Boolean = false

    private fun onAudioTrackChanged(helper: TrackSelectionHelper, player: WmSubtitleVideoPlayer, format: Format?) {
        // Null events are ignored, so the dialog keeps its previous lists.
        if (format == null) return
        val id = format.id
        val lang = format.language
        val audioTracks = helper.getTrackFormats(C.TRACK_TYPE_AUDIO)
        Logger.d("video debug track audio change to (${id}, $lang)")
        player.initHelper.logDebug("audio all: ${audioTracks.map { "${it.language}" }}")
        player.initHelper.logDebug("audio cur: ${lang}")
        player.mTracksDialog?.updateAudioTracks(player.message, audioTracks, format)
        // When the current mapping has no text tracks, the dialog's subtitle list is cleared here;
        // otherwise subtitle updates come only from onSubtitleTrackChanged.
        val subtitleTracks = helper.getTrackFormats(C.TRACK_TYPE_TEXT)
        if (subtitleTracks.isEmpty()) {
            player.mTracksDialog?.updateSubtitleTracks(player.message, emptyList())
        }
    }

    private fun onSubtitleTrackChanged(player: WmSubtitleVideoPlayer, helper: TrackSelectionHelper, format: Format?) {
        if (format == null) return
        // Used only for logging; it becomes null, and is logged as "null", when the message or its
        // subtitles are absent.
        val allLangList = (player.message?.getComplexVideoData()?.subtitles)?.map {
            "${it.locale?.language}"
        }
        // Holds the label, not format.id, matching how subtitles are selected by label in
        // overrideTrackByLabel.
        val id = format.label
        val lang = format.language
        val textTracks = helper.getTrackFormats(C.TRACK_TYPE_TEXT)
        player.initHelper.logDebug("subtitle all: $allLangList")
        player.initHelper.logDebug("subtitle cur: $lang label: $id")
        Logger.d("video debug track subtitle change to ${lang}")
        player.mTracksDialog?.updateSubtitleTracks(player.message, textTracks, format)
    }

    fun overrideTrackById(trackId: String, trackType: Int) {
        if (trackId.isEmpty()) return
        val player = (player.gsyVideoManager.playerManager as VideoPlayerAdapter).player
        val trackSelector = player.trackSelector as DefaultTrackSelector
        val mappedTrackInfo = trackSelector.currentMappedTrackInfo

        // The last renderer of the requested type with at least one group wins. For example,
        // renderers [video, audio with 2 groups, audio with 0 groups] give index 1. If none match,
        // the index stays 0 and renderer 0's groups are searched.
        var targetRendererIndex = 0
        if (mappedTrackInfo != null) {
            // 查找指定轨道类型的渲染器
            for (i in 0 until mappedTrackInfo.rendererCount) {
                val trackGroups = mappedTrackInfo.getTrackGroups(i)
                if (trackGroups.length != 0 && mappedTrackInfo.getRendererType(i) == trackType) {
                    targetRendererIndex = i
                }
            }
        }

        // Returns when no tracks are mapped yet.
        val targetTrackGroups = mappedTrackInfo?.getTrackGroups(targetRendererIndex) ?: return
        var targetGroupIndex = -1
        var targetTrackIndex = 0
        // 查找具体指定的轨道
        loop@ for (i in 0 until targetTrackGroups.length) {
            val group = targetTrackGroups.get(i)
            for (j in 0 until group.length) {
                val format = targetTrackGroups.get(i).getFormat(j)
                // The ids must match exactly; the first match in group-then-track order is used.
                if (format.id == trackId) {
                    targetGroupIndex = i
                    targetTrackIndex = j
                    break@loop
                }
            }
        }
        // An id that is not found leaves the current selection untouched.
        if (targetGroupIndex == -1) return

        val override = DefaultTrackSelector.SelectionOverride(targetGroupIndex, targetTrackIndex)
        // The builder starts from the current parameters, so other settings are kept; setting a
        // new override for this renderer and these groups replaces any earlier one.
        val builder = trackSelector.buildUponParameters()
        builder.setSelectionOverride(targetRendererIndex, targetTrackGroups, override)
        trackSelector.setParameters(builder.build())
    }

    fun overrideTrackByLabel(trackLabel: String, trackType: Int) {
        if (trackLabel.isEmpty()) return
        val player = (player.gsyVideoManager.playerManager as VideoPlayerAdapter).player
        val trackSelector = player.trackSelector as DefaultTrackSelector
        val mappedTrackInfo = trackSelector.currentMappedTrackInfo

        var targetRendererIndex = 0
        if (mappedTrackInfo != null) {
            // 查找指定轨道类型的渲染器
            for (i in 0 until mappedTrackInfo.rendererCount) {
                val trackGroups = mappedTrackInfo.getTrackGroups(i)
                if (trackGroups.length != 0 && mappedTrackInfo.getRendererType(i) == trackType) {
                    targetRendererIndex = i
                }
            }
        }

        val targetTrackGroups = mappedTrackInfo?.getTrackGroups(targetRendererIndex) ?: return
        var targetGroupIndex = -1
        var targetTrackIndex = 0
        // 查找具体指定的轨道
        loop@ for (i in 0 until targetTrackGroups.length) {
            val group = targetTrackGroups.get(i)
            for (j in 0 until group.length) {
                val format = targetTrackGroups.get(i).getFormat(j)
                // The match ignores case; formats with a null label never match because trackLabel
                // is non-empty here.
                if (format.label?.lowercase() == trackLabel.lowercase()) {
                    targetGroupIndex = i
                    targetTrackIndex = j
                    break@loop
                }
            }
        }
        if (targetGroupIndex == -1) return

        val override = DefaultTrackSelector.SelectionOverride(targetGroupIndex, targetTrackIndex)
        val builder = trackSelector.buildUponParameters()
        builder.setSelectionOverride(targetRendererIndex, targetTrackGroups, override)
        trackSelector.setParameters(builder.build())
    }

    fun getTrackFormats(trackType: Int): List<Format> {
        val player = (player.gsyVideoManager.playerManager as VideoPlayerAdapter).player
        val formats = mutableListOf<Format>()
        val trackSelector = player.trackSelector as DefaultTrackSelector
        val mappedTrackInfo = trackSelector.currentMappedTrackInfo
        // Unlike the override methods, this defaults to -1. When no renderer matches,
        // getTrackGroups(-1) throws out of bounds, runCatching swallows the exception, and an
        // empty list is returned.
        var targetRendererIndex = -1
        if (mappedTrackInfo != null) {
            for (i in 0 until mappedTrackInfo.rendererCount) {
                val trackGroups = mappedTrackInfo.getTrackGroups(i)
                if (trackGroups.length != 0 && mappedTrackInfo.getRendererType(i) == trackType) {
                    targetRendererIndex = i
                }
            }
        }
        runCatching {
            // runCatching is inline, so this return exits getTrackFormats itself, with an empty
            // list when nothing is mapped.
            val targetTrackGroups = mappedTrackInfo?.getTrackGroups(targetRendererIndex) ?: return formats
            for (i in 0 until targetTrackGroups.length) {
                val group = targetTrackGroups.get(i)
                for (j in 0 until group.length) {
                    val format = targetTrackGroups.get(i).getFormat(j)
                    // Formats from all groups of the renderer are flattened into one list, with no
                    // check of renderer support.
                    formats.add(format)
                }
            }
        }
        return formats
    }

    fun selectAudioTrack(id: String) {
        overrideTrackById(id, C.TRACK_TYPE_AUDIO)
    }

    fun selectSubtitleTrack(id: String) {
        // The off check ignores case, so both an empty id and the localized off string take the
        // disabling branch.
        if (id.isNotEmpty() && id.lowercase() != getStringOrEmpty(StringResourceIds.OFF).lowercase()) {
            subtitleEnabled = true
            player.initHelper.setSubtitleVisible(true)
            // The dialog is told the raw id in both branches so its checked item follows the
            // choice.
            player.mTracksDialog?.selectSubtitleByLabel(id)
            overrideTrackByLabel(id, C.TRACK_TYPE_TEXT)
        } else {
            // Disabling only hides subtitles and clears the flag; the text-track override on the
            // selector is left as it was.
            subtitleEnabled = false
            player.initHelper.setSubtitleVisible(false)
            player.mTracksDialog?.selectSubtitleByLabel(id)
            Logger.d("video debug track subtitle change to Off")
        }
    }
}
