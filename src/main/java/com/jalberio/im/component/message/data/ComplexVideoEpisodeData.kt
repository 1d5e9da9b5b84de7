/*
 * Holds one video episode's metadata, which Moshi fills from JSON through a generated adapter,
 * together with player-side state such as the chosen quality, track, position and subtitles. The
 * class also writes itself into an Android Parcel and reads itself back, so the whole object,
 * including the @Transient playback fields that JSON skips, can be passed between components.
 * writeToParcel and CREATOR.createFromParcel form one binary layout and must keep the same field
 * order. Nullable numbers, nested objects and object lists each carry an int presence flag before
 * their data.
 */
package com.jalberio.im.component.message.data

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.jalberio.im.component.video.model.EpisodeListStyle
import com.jalberio.im.component.video.model.EpisodeResourceData
import com.jalberio.im.component.video.model.EpisodeSubtitleData
import com.jalberio.im.component.video.model.WmEpisodeAudioData

@JsonClass(generateAdapter = true)
data class ComplexVideoEpisodeData(
    @Json(name = "age_rating") var ageRating: String? = null,
    var aspect: Double? = null,
    var country: String? = null,
    var cover: EpisodeResourceData? = null,
    @Json(name = "cover_preview") var coverPreview: EpisodeResourceData? = null,
    @Json(name = "data_host") var dataHost: String? = null,
    var duration: Double? = null,
    var episode: EpisodeResourceData? = null,
    var episodes: EpisodeResourceData? = null,

    @Json(name = "list_style") var listStyle: EpisodeListStyle? = null,
    @Json(name = "episode_count") var episodeCount: Int? = null,
    @Json(name = "last_modify") var lastModify: Long? = null,

    var title: String? = null,
    var note: String? = null,
    var number: Int? = null,
    var year: String? = null,
    @Json(name = "show_id") var showId: String? = null,

    @Json(name = "subtitle_lang") var subtitlesLang: List<String>? = null,
    var tags: List<String>? = null,
    @Json(name = "voice_track") var voiceTrack: List<String>? = null,

    // Playback state below is not part of the JSON payload
    @Transient var quality: List<String>? = null,
    @Transient var curQuality: String? = null,
    @Transient var curAudioFormatLanguage: String? = null,
    @Transient var curSubtitle: String? = null,
    @Transient var curPosition: Long? = 0L,
    @Transient var curProgress: Int? = 0,

    @Transient var subtitles: List<EpisodeSubtitleData>? = null,
    @Transient var audios: List<WmEpisodeAudioData>? = null,

    @Transient var startPoints: List<Float>? = null,
    @Transient var endPoints: List<Float>? = null,

    @Transient var desc: String? = null,
    @Transient var detail: String? = null,
    @Transient var tagDisplay: String? = null,
) : Parcelable {

    // Returns 0 because none of the fields written here are file descriptors.
    override fun describeContents() = 0

    // Writes every field, JSON and @Transient alike, in constructor order. Any change here must be
    // mirrored step for step in createFromParcel, or every later read is misaligned.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // writeString stores null on its own, so String fields need no presence flag.
        dest.writeString(ageRating)
        // Primitives cannot represent null, so a flag comes first. For example, aspect 1.78 is
        // written as int 1 and then double 1.78, while null is written as int 0 alone.
        if (aspect == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeDouble(aspect!!)
        }
        dest.writeString(country)
        if (cover == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // The nested object writes its fields inline instead of through writeParcelable, so no
            // class name reaches the parcel. The reader must therefore call
            // EpisodeResourceData.CREATOR directly at the same position.
            cover!!.writeToParcel(dest, flags)
        }
        if (coverPreview == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            coverPreview!!.writeToParcel(dest, flags)
        }
        dest.writeString(dataHost)
        if (duration == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeDouble(duration!!)
        }
        if (episode == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            episode!!.writeToParcel(dest, flags)
        }
        if (episodes == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            episodes!!.writeToParcel(dest, flags)
        }
        if (listStyle == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // listStyle uses the same inline form and is read back through
            // EpisodeListStyle.CREATOR.
            listStyle!!.writeToParcel(dest, flags)
        }
        if (episodeCount == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(episodeCount!!)
        }
        if (lastModify == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(lastModify!!)
        }
        dest.writeString(title)
        dest.writeString(note)
        if (number == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(number!!)
        }
        dest.writeString(year)
        dest.writeString(showId)
        // writeStringList records a null list with its own length marker, so lists of strings need
        // no extra flag.
        dest.writeStringList(subtitlesLang)
        dest.writeStringList(tags)
        dest.writeStringList(voiceTrack)
        // From here on the fields are @Transient, so playback state crosses the parcel even though
        // it never enters JSON.
        dest.writeStringList(quality)
        dest.writeString(curQuality)
        dest.writeString(curAudioFormatLanguage)
        dest.writeString(curSubtitle)
        // curPosition and curProgress default to 0, so their flag is 1 unless a caller has set
        // them to null.
        if (curPosition == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(curPosition!!)
        }
        if (curProgress == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(curProgress!!)
        }
        // Object lists are written as flag, then size, then each element inline. For example, two
        // subtitles give 1, 2, then the fields of the first subtitle followed by the fields of the
        // second.
        if (subtitles == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(subtitles!!.size)
            subtitles!!.forEach { it.writeToParcel(dest, flags) }
        }
        if (audios == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(audios!!.size)
            audios!!.forEach { it.writeToParcel(dest, flags) }
        }
        // Float lists follow the same pattern. For example, [0.0, 12.5] is written as 1, 2, 0.0f,
        // 12.5f.
        if (startPoints == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(startPoints!!.size)
            startPoints!!.forEach { dest.writeFloat(it) }
        }
        if (endPoints == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(endPoints!!.size)
            endPoints!!.forEach { dest.writeFloat(it) }
        }
        // These three strings close the layout; the reader reads them directly inside the
        // constructor call.
        dest.writeString(desc)
        dest.writeString(detail)
        dest.writeString(tagDisplay)
    }

    companion object CREATOR : Parcelable.Creator<ComplexVideoEpisodeData> {
        /**
         * Reads the fields in the exact order writeToParcel wrote them, consuming each presence
         * flag even when the value is null.
         */
        override fun createFromParcel(parcel: Parcel): ComplexVideoEpisodeData {
            val ageRating = parcel.readString()
            // A flag of 0 means null and nothing more is read for this field. Any other value
            // means the value itself follows.
            val aspect = if (parcel.readInt() == 0) {
                null
            } else {
                parcel.readDouble()
            }
            val country = parcel.readString()
            val cover = if (parcel.readInt() == 0) {
                null
            } else {
                // Pairs with the inline write of the nested object, so the matching CREATOR is
                // called directly rather than readParcelable.
                EpisodeResourceData.CREATOR.createFromParcel(parcel)
            }
            val coverPreview = if (parcel.readInt() == 0) {
                null
            } else {
                EpisodeResourceData.CREATOR.createFromParcel(parcel)
            }
            val dataHost = parcel.readString()
            val duration = if (parcel.readInt() == 0) {
                null
            } else {
                parcel.readDouble()
            }
            val episode = if (parcel.readInt() == 0) {
                null
            } else {
                EpisodeResourceData.CREATOR.createFromParcel(parcel)
            }
            val episodes = if (parcel.readInt() == 0) {
                null
            } else {
                EpisodeResourceData.CREATOR.createFromParcel(parcel)
            }
            val listStyle = if (parcel.readInt() == 0) {
                null
            } else {
                EpisodeListStyle.CREATOR.createFromParcel(parcel)
            }
            val episodeCount = if (parcel.readInt() == 0) {
                null
            } else {
                parcel.readInt()
            }
            val lastModify = if (parcel.readInt() == 0) {
                null
            } else {
                parcel.readLong()
            }
            val title = parcel.readString()
            val note = parcel.readString()
            val number = if (parcel.readInt() == 0) {
                null
            } else {
                parcel.readInt()
            }
            val year = parcel.readString()
            val showId = parcel.readString()
            // Returns null when writeStringList was given null, which restores the list's
            // nullability.
            val subtitlesLang = parcel.createStringArrayList()
            val tags = parcel.createStringArrayList()
            val voiceTrack = parcel.createStringArrayList()
            val quality = parcel.createStringArrayList()
            val curQuality = parcel.readString()
            val curAudioFormatLanguage = parcel.readString()
            val curSubtitle = parcel.readString()
            val curPosition = if (parcel.readInt() == 0) {
                null
            } else {
                parcel.readLong()
            }
            val curProgress = if (parcel.readInt() == 0) {
                null
            } else {
                parcel.readInt()
            }
            val subtitles = if (parcel.readInt() == 0) {
                null
            } else {
                // The size written by writeToParcel sets the list's capacity and the number of
                // elements to read.
                val size = parcel.readInt()
                ArrayList<EpisodeSubtitleData>(size).apply {
                    repeat(size) { add(EpisodeSubtitleData.CREATOR.createFromParcel(parcel)) }
                }
            }
            val audios = if (parcel.readInt() == 0) {
                null
            } else {
                val size = parcel.readInt()
                ArrayList<WmEpisodeAudioData>(size).apply {
                    repeat(size) { add(WmEpisodeAudioData.CREATOR.createFromParcel(parcel)) }
                }
            }
            val startPoints = if (parcel.readInt() == 0) {
                null
            } else {
                val size = parcel.readInt()
                ArrayList<Float>(size).apply {
                    repeat(size) { add(parcel.readFloat()) }
                }
            }
            val endPoints = if (parcel.readInt() == 0) {
                null
            } else {
                val size = parcel.readInt()
                ArrayList<Float>(size).apply {
                    repeat(size) { add(parcel.readFloat()) }
                }
            }
            // Arguments are positional and follow constructor order. Kotlin evaluates them from
            // left to right, so the three trailing readString calls fill desc, detail and
            // tagDisplay in the order they were written.
            return ComplexVideoEpisodeData(
                ageRating,
                aspect,
                country,
                cover,
                coverPreview,
                dataHost,
                duration,
                episode,
                episodes,
                listStyle,
                episodeCount,
                lastModify,
                title,
                note,
                number,
                year,
                showId,
                subtitlesLang,
                tags,
                voiceTrack,
                quality,
                curQuality,
                curAudioFormatLanguage,
                curSubtitle,
                curPosition,
                curProgress,
                subtitles,
                audios,
                startPoints,
                endPoints,
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        /**
         * Required by Parcelable.Creator; it returns an array of the requested size with every
         * entry null.
         */
        override fun newArray(size: Int): Array<ComplexVideoEpisodeData?> {
            return arrayOfNulls(size)
        }
    }
}
