/*
 * Converts ComplexVideoEpisodeData to and from a JSON object with twenty snake_case keys, such as
 * "age_rating", "cover_preview" and "voice_track", each mapped to a camelCase property. Values are
 * read and written through five nullable adapters obtained from Moshi at construction, and most of
 * them are shared by several properties of the same type. fromJson collects the values in locals
 * and tracks the keys it has seen in a bitmask. The mask then chooses between a direct constructor
 * call and the Kotlin default-argument constructor, which supplies defaults for absent keys and
 * for the constructor parameters that have no JSON key. toJson always writes all twenty keys in
 * the same order as the options list.
 */
package com.jalberio.im.component.message.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import com.jalberio.im.component.video.model.EpisodeListStyle
import com.jalberio.im.component.video.model.EpisodeResourceData

import java.lang.reflect.Constructor

class ComplexVideoEpisodeDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ComplexVideoEpisodeData>() {
    /**
     * The position of each name is the index that selectName returns, so this order must stay in
     * step with the when branches in fromJson and with the mask bits. For example, "last_modify"
     * is index 11 and clears bit 11.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("age_rating", "aspect", "country", "cover", "cover_preview",
            "data_host", "duration", "episode", "episodes", "list_style", "episode_count",
            "last_modify", "title", "note", "number", "year", "show_id", "subtitle_lang", "tags",
            "voice_track")

    /**
     * Shared by ageRating, country, dataHost, title, note, year and showId; the name argument only
     * identifies the first property that uses it.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "ageRating")

    /**
     * Uses the boxed Double type so that a JSON null can be stored; it is shared by aspect and
     * duration.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
        emptySet(), "aspect")

    /**
     * A single adapter serves cover, coverPreview, episode and episodes, which all hold
     * EpisodeResourceData.
     */
    private val nullableEpisodeResourceDataAdapter: JsonAdapter<EpisodeResourceData?> =
        moshi.adapter(EpisodeResourceData::class.java, emptySet(), "cover")

    private val nullableEpisodeListStyleAdapter: JsonAdapter<EpisodeListStyle?> =
        moshi.adapter(EpisodeListStyle::class.java, emptySet(), "listStyle")

    /**
     * Shared by episodeCount and number. Both are boxed, so no read in this adapter rejects null
     * the way a primitive would.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
        "episodeCount")

    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
        emptySet(), "lastModify")

    /**
     * Serves subtitlesLang, tags and voiceTrack, which the JSON keys "subtitle_lang", "tags" and
     * "voice_track" feed.
     */
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "subtitlesLang")

    /**
     * Stays null until the first read that misses a key. Threads that race may each look up the
     * constructor, but they store the same result.
     */
    @Volatile
    private var constructorRef: Constructor<ComplexVideoEpisodeData>? = null

    override fun fromJson(reader: JsonReader): ComplexVideoEpisodeData {
        // Every local starts as null. When a key is absent, its value is never used, because the
        // mask bit tells the default-argument constructor to use the declared default instead.
        var _ageRating: String? = null
        var _aspect: Double? = null
        var _country: String? = null
        var _cover: EpisodeResourceData? = null
        var _coverPreview: EpisodeResourceData? = null
        var _dataHost: String? = null
        var _duration: Double? = null
        var _episode: EpisodeResourceData? = null
        var _episodes: EpisodeResourceData? = null
        var _listStyle: EpisodeListStyle? = null
        var _episodeCount: Int? = null
        var _lastModify: Long? = null
        var _title: String? = null
        var _note: String? = null
        var _number: Int? = null
        var _year: String? = null
        var _showId: String? = null
        var _subtitlesLang: List<String>? = null
        var _tags: List<String>? = null
        var _voiceTrack: List<String>? = null
        // Starts with all bits set. Each branch clears only the bit that matches its options
        // index, so a bit that is still set at the end marks a key that was never read.
        var _mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown keys are consumed as both name and value, so the next selectName
                    // starts at the following key.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // ageRating
                    _ageRating = this.nullableStringAdapter.fromJson(reader)
                    // An explicit JSON null still clears the bit, so the property becomes null
                    // instead of its default. A repeated key overwrites the earlier value and
                    // leaves the mask unchanged.
                    _mask0 = _mask0 and 0xfffffffe.toInt()
                }

                1 -> {
                    // aspect
                    _aspect = this.nullableDoubleAdapter.fromJson(reader)
                    _mask0 = _mask0 and 0xfffffffd.toInt()
                }

                2 -> {
                    // country
                    _country = this.nullableStringAdapter.fromJson(reader)
                    _mask0 = _mask0 and 0xfffffffb.toInt()
                }

                3 -> {
                    // cover
                    _cover = this.nullableEpisodeResourceDataAdapter.fromJson(reader)
                    _mask0 = _mask0 and 0xfffffff7.toInt()
                }

                4 -> {
                    // coverPreview
                    _coverPreview = this.nullableEpisodeResourceDataAdapter.fromJson(reader)
                    _mask0 = _mask0 and 0xffffffef.toInt()
                }

                5 -> {
                    // dataHost
                    _dataHost = this.nullableStringAdapter.fromJson(reader)
                    _mask0 = _mask0 and 0xffffffdf.toInt()
                }

                6 -> {
                    // duration
                    _duration = this.nullableDoubleAdapter.fromJson(reader)
                    _mask0 = _mask0 and 0xffffffbf.toInt()
                }

                7 -> {
                    // episode
                    _episode = this.nullableEpisodeResourceDataAdapter.fromJson(reader)
                    _mask0 = _mask0 and 0xffffff7f.toInt()
                }

                8 -> {
                    // episodes
                    _episodes = this.nullableEpisodeResourceDataAdapter.fromJson(reader)
                    _mask0 = _mask0 and 0xfffffeff.toInt()
                }

                9 -> {
                    // listStyle
                    _listStyle = this.nullableEpisodeListStyleAdapter.fromJson(reader)
                    _mask0 = _mask0 and 0xfffffdff.toInt()
                }

                10 -> {
                    // episodeCount
                    _episodeCount = this.nullableIntAdapter.fromJson(reader)
                    _mask0 = _mask0 and 0xfffffbff.toInt()
                }

                11 -> {
                    // lastModify
                    _lastModify = this.nullableLongAdapter.fromJson(reader)
                    _mask0 = _mask0 and 0xfffff7ff.toInt()
                }

                12 -> {
                    // title
                    _title = this.nullableStringAdapter.fromJson(reader)
                    _mask0 = _mask0 and 0xffffefff.toInt()
                }

                13 -> {
                    // note
                    _note = this.nullableStringAdapter.fromJson(reader)
                    _mask0 = _mask0 and 0xffffdfff.toInt()
                }

                14 -> {
                    // number
                    _number = this.nullableIntAdapter.fromJson(reader)
                    _mask0 = _mask0 and 0xffffbfff.toInt()
                }

                15 -> {
                    // year
                    _year = this.nullableStringAdapter.fromJson(reader)
                    _mask0 = _mask0 and 0xffff7fff.toInt()
                }

                16 -> {
                    // showId
                    _showId = this.nullableStringAdapter.fromJson(reader)
                    // Bit 16 (0x10000) belongs to "show_id". From this branch on, the cleared bit
                    // sits in the upper half of the low 20 bits.
                    _mask0 = _mask0 and 0xfffeffff.toInt()
                }

                17 -> {
                    // subtitlesLang
                    _subtitlesLang = this.nullableListOfStringAdapter.fromJson(reader)
                    _mask0 = _mask0 and 0xfffdffff.toInt()
                }

                18 -> {
                    // tags
                    _tags = this.nullableListOfStringAdapter.fromJson(reader)
                    _mask0 = _mask0 and 0xfffbffff.toInt()
                }

                19 -> {
                    // voiceTrack
                    _voiceTrack = this.nullableListOfStringAdapter.fromJson(reader)
                    // Bit 19 is the highest bit that any key clears, which is why the
                    // full-presence check in the code below compares against 0xfff00000.
                    _mask0 = _mask0 and 0xfff7ffff.toInt()
                }
            }
        }
        reader.endObject()
        // This is true only when bits 0 to 19 are all cleared. For example, a payload that lacks
        // only "note" leaves bit 13 set, so the mask is 0xfff02000 and the default-argument path
        // runs. Constructor parameters that have no JSON key take their defaults in both paths.
        if (_mask0 == 0xfff00000.toInt()) {
            // Every JSON property was present, so the constructor can be called directly
            return ComplexVideoEpisodeData(
                ageRating = _ageRating,
                aspect = _aspect,
                country = _country,
                cover = _cover,
                coverPreview = _coverPreview,
                dataHost = _dataHost,
                duration = _duration,
                episode = _episode,
                episodes = _episodes,
                listStyle = _listStyle,
                episodeCount = _episodeCount,
                lastModify = _lastModify,
                title = _title,
                note = _note,
                number = _number,
                year = _year,
                showId = _showId,
                subtitlesLang = _subtitlesLang,
                tags = _tags,
                voiceTrack = _voiceTrack,
            )
        } else {
            // Some properties were absent; the synthetic defaults constructor fills them in
            @Suppress("UNCHECKED_CAST")
            var localConstructor = this.constructorRef
            if (localConstructor === null) {
                // The lookup covers 33 value parameters, the first twenty of which line up with
                // the JSON keys. They are followed by two Int masks, one for parameters 0 to 31
                // and one for the rest, and then the marker type, which is the shape Kotlin uses
                // for default-argument constructors.
                localConstructor =
                    ComplexVideoEpisodeData::class.java.getDeclaredConstructor(String::class.java,
                        Double::class.javaObjectType, String::class.java, EpisodeResourceData::class.java,
                        EpisodeResourceData::class.java, String::class.java, Double::class.javaObjectType,
                        EpisodeResourceData::class.java, EpisodeResourceData::class.java,
                        EpisodeListStyle::class.java, Int::class.javaObjectType, Long::class.javaObjectType,
                        String::class.java, String::class.java, Int::class.javaObjectType, String::class.java,
                        String::class.java, List::class.java, List::class.java, List::class.java,
                        List::class.java, String::class.java, String::class.java, String::class.java,
                        Long::class.javaObjectType, Int::class.javaObjectType, List::class.java, List::class.java,
                        List::class.java, List::class.java, String::class.java, String::class.java,
                        String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = localConstructor
            }
            // The twenty read values are followed by thirteen nulls for the parameters that have
            // no JSON key. Those nulls are ignored because bits 20 to 31 of _mask0 are still set
            // and the second mask of -1 marks parameter 32 as defaulted. The final null fills the
            // marker slot.
            return localConstructor.newInstance(
                _ageRating,
                _aspect,
                _country,
                _cover,
                _coverPreview,
                _dataHost,
                _duration,
                _episode,
                _episodes,
                _listStyle,
                _episodeCount,
                _lastModify,
                _title,
                _note,
                _number,
                _year,
                _showId,
                _subtitlesLang,
                _tags,
                _voiceTrack,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                _mask0,
                -1,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: ComplexVideoEpisodeData?) {
        // A null value is refused here, so callers who need a nullable value must wrap this
        // adapter with nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("age_rating")
        // Null properties are passed on to the writer, so whether a key appears with null or is
        // dropped depends on the writer's serializeNulls setting.
        this.nullableStringAdapter.toJson(writer, value.ageRating)

        writer.name("aspect")
        this.nullableDoubleAdapter.toJson(writer, value.aspect)

        writer.name("country")
        this.nullableStringAdapter.toJson(writer, value.country)

        writer.name("cover")
        this.nullableEpisodeResourceDataAdapter.toJson(writer, value.cover)

        writer.name("cover_preview")
        this.nullableEpisodeResourceDataAdapter.toJson(writer, value.coverPreview)

        writer.name("data_host")
        this.nullableStringAdapter.toJson(writer, value.dataHost)

        writer.name("duration")
        this.nullableDoubleAdapter.toJson(writer, value.duration)

        writer.name("episode")
        this.nullableEpisodeResourceDataAdapter.toJson(writer, value.episode)

        writer.name("episodes")
        this.nullableEpisodeResourceDataAdapter.toJson(writer, value.episodes)

        writer.name("list_style")
        // The style is written through the adapter that Moshi supplied for EpisodeListStyle, so
        // its JSON form is decided there.
        this.nullableEpisodeListStyleAdapter.toJson(writer, value.listStyle)

        writer.name("episode_count")
        this.nullableIntAdapter.toJson(writer, value.episodeCount)

        writer.name("last_modify")
        // A Long such as lastModify goes out as a JSON number. Values beyond 2^53 may lose
        // precision in readers that parse numbers as doubles.
        this.nullableLongAdapter.toJson(writer, value.lastModify)

        writer.name("title")
        this.nullableStringAdapter.toJson(writer, value.title)

        writer.name("note")
        this.nullableStringAdapter.toJson(writer, value.note)

        writer.name("number")
        this.nullableIntAdapter.toJson(writer, value.number)

        writer.name("year")
        this.nullableStringAdapter.toJson(writer, value.year)

        writer.name("show_id")
        this.nullableStringAdapter.toJson(writer, value.showId)

        writer.name("subtitle_lang")
        this.nullableListOfStringAdapter.toJson(writer, value.subtitlesLang)

        writer.name("tags")
        this.nullableListOfStringAdapter.toJson(writer, value.tags)

        writer.name("voice_track")
        // The constructor parameters that have no JSON key are never written, so a round trip
        // restores them to their defaults.
        this.nullableListOfStringAdapter.toJson(writer, value.voiceTrack)

        writer.endObject()
    }

    /**
     * The 45 passed to buildString only sizes the builder's starting capacity and does not limit
     * the output.
     */
    override fun toString(): String = buildString(45) {
        append("GeneratedJsonAdapter(").append("ComplexVideoEpisodeData").append(')') }
}
