/*
 * Reads and writes ChatContent as a JSON object with fourteen snake_case keys, handing each value
 * to a nullable adapter built from the Moshi instance when this adapter is constructed. fromJson
 * collects values into locals and clears one bit of mask0 for each key it sees. It then calls the
 * ChatContent constructor directly when every key appeared; otherwise it calls the defaults-aware
 * constructor, found by reflection and cached in constructorRef, so absent keys get the class's
 * default values. toJson writes the same fourteen keys in a fixed order. The constructor's Boolean
 * and FeedLikeData parameters are neither read nor written here, so decoding always leaves them at
 * their defaults.
 */
package com.jalberio.im.component.message.data

import androidx.compose.runtime.internal.StabilityInferred
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.jalberio.im.component.chat.data.Peer
import com.jalberio.im.component.feed.data.FeedLikeData
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker

@Suppress("DEPRECATION", "UNCHECKED_CAST", "PLATFORM_CLASS_MAPPED_TO_KOTLIN",
    "RedundantVisibilityModifier", "UNUSED_ANONYMOUS_PARAMETER",
    "UNUSED_EXPRESSION", "USELESS_ELVIS", "RedundantExplicitType",
    "CanBeVal", "LocalVariableName", "PropertyName", "EnumEntryName",
    "ClassName", "MemberVisibilityCanBePrivate", "FunctionName")
@StabilityInferred(parameters = 0)
public class ChatContentJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ChatContent>() {
    /**
     * The position of each name is the index selectName returns in fromJson, so reordering or
     * inserting names shifts every branch there. The first thirteen names match constructor
     * parameters 0 to 12, while countdown, index 13, feeds parameter 15.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("peer_list", "mime_type",
        "text_data", "photo_data", "hyperlink_data", "audio_data", "location_data",
        "hvs_file_data", "mlt_file_data", "profile_changed", "complex_data", "offloads",
        "quote", "countdown")

    private val nullableListOfPeerAdapter: JsonAdapter<List<Peer>?> = moshi.adapter(Types.newParameterizedType(List::class.java, Peer::class.java), emptySet(), "peerList")

    /**
     * Shared by mime_type and countdown.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "mimeType")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "dataText")

    private val nullableContentPhotoDataAdapter: JsonAdapter<ContentPhotoData?> = moshi.adapter(ContentPhotoData::class.java, emptySet(), "dataPhoto")

    private val nullableContentHyperLinkDataAdapter: JsonAdapter<ContentHyperLinkData?> = moshi.adapter(ContentHyperLinkData::class.java, emptySet(), "dataHyperLink")

    private val nullableContentAudioDataAdapter: JsonAdapter<ContentAudioData?> = moshi.adapter(ContentAudioData::class.java, emptySet(), "dataAudio")

    private val nullableContentLocationDataAdapter: JsonAdapter<ContentLocationData?> = moshi.adapter(ContentLocationData::class.java, emptySet(), "dataLocation")

    /**
     * Used for both hvs_file_data and mlt_file_data, which decode into dataFile and dataFileMlt
     * respectively.
     */
    private val nullableContentFileDataAdapter: JsonAdapter<ContentFileData?> = moshi.adapter(ContentFileData::class.java, emptySet(), "dataFile")

    private val nullableContentProfileChangedAdapter: JsonAdapter<ContentProfileChanged?> =
        moshi.adapter(ContentProfileChanged::class.java, emptySet(), "profileChanged")

    private val nullableContentComplexDataAdapter: JsonAdapter<ContentComplexData?> =
            moshi.adapter(ContentComplexData::class.java, emptySet(), "dataComplexRaw")

    private val nullableListOfContentDataOffloadAdapter: JsonAdapter<List<ContentDataOffload>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, ContentDataOffload::class.java), emptySet(), "offloads")

    private val nullableContentQuoteDataAdapter: JsonAdapter<ContentQuoteData?> =
        moshi.adapter(ContentQuoteData::class.java, emptySet(), "quote")

    @Volatile
    private var constructorRef: Constructor<ChatContent>? = null

    public override fun fromJson(reader: JsonReader): ChatContent? {
        // mask0 starts with all 32 bits set, and a set bit tells the defaults constructor to use
        // the declared default for that parameter position. Each key seen clears its parameter's
        // bit even when its JSON value is null, so an explicit null overrides the default.
        var mask0 = -1
        var peerList: List<Peer>? = null
        var mimeType: Int? = null
        var dataText: String? = null
        var dataPhoto: ContentPhotoData? = null
        var dataHyperLink: ContentHyperLinkData? = null
        var dataAudio: ContentAudioData? = null
        var dataLocation: ContentLocationData? = null
        var dataFile: ContentFileData? = null
        var dataFileMlt: ContentFileData? = null
        var profileChanged: ContentProfileChanged? = null
        var dataComplexRaw: ContentComplexData? = null
        var offloads: List<ContentDataOffload>? = null
        var quote: ContentQuoteData? = null
        var countdown : Int? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value; its bit is already clear, so nothing
            // else changes.
            when (reader.selectName(options)) {
                0 -> {
                    peerList = nullableListOfPeerAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    mimeType = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    dataText = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    dataPhoto = nullableContentPhotoDataAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    dataHyperLink = nullableContentHyperLinkDataAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    dataAudio = nullableContentAudioDataAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }

                6 -> {
                    dataLocation = nullableContentLocationDataAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }

                7 -> {
                    dataFile = nullableContentFileDataAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }

                8 -> {
                    dataFileMlt = nullableContentFileDataAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }

                9 -> {
                    profileChanged = nullableContentProfileChangedAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                }

                10 -> {
                    dataComplexRaw = nullableContentComplexDataAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffbff.toInt()
                }

                11 -> {
                    offloads = nullableListOfContentDataOffloadAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffff7ff.toInt()
                }

                12 -> {
                    quote = nullableContentQuoteDataAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffefff.toInt()
                }

                13 -> {
                    // countdown is constructor parameter 15, not 13, so it clears bit 15 (0x8000).
                    // Bits 13 and 14 belong to the Boolean and FeedLikeData parameters and are
                    // never cleared.
                    countdown = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffff7fff.toInt()
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // All fourteen JSON fields present: call the constructor directly.
        return if (mask0 == 0xffff6000.toInt()) {
            // The Boolean and FeedLikeData parameters are omitted and take their declared
            // defaults, as the reflective path would give them. 0xffff6000 is -1 with bits 0 to 12
            // and 15 cleared.
            ChatContent(
                peerList = peerList,
                mimeType = mimeType,
                dataText = dataText,
                dataPhoto = dataPhoto,
                dataHyperLink = dataHyperLink,
                dataAudio = dataAudio,
                dataLocation = dataLocation,
                dataFile = dataFile,
                dataFileMlt = dataFileMlt,
                profileChanged = profileChanged,
                dataComplexRaw = dataComplexRaw,
                offloads = offloads,
                quote = quote,
                countdown = countdown
            )
        } else {
            // Reached when at least one key was absent. For example, JSON with only mime_type and
            // text_data leaves mask0 at 0xfffffff9, so every other parameter takes its default.
            var localConstructor: Constructor<ChatContent>? = constructorRef
            if (localConstructor == null) {
                // The signature lists the sixteen declared parameter types, then the int mask and
                // DefaultConstructorMarker that Kotlin appends to constructors with default
                // arguments. The types must match ChatContent's declaration exactly or the lookup
                // throws NoSuchMethodException.
                localConstructor = ChatContent::class.java.getDeclaredConstructor(
                    List::class.java, Int::class.javaObjectType,
                    String::class.java, ContentPhotoData::class.java,
                    ContentHyperLinkData::class.java, ContentAudioData::class.java,
                    ContentLocationData::class.java, ContentFileData::class.java,
                    ContentFileData::class.java, ContentProfileChanged::class.java,
                    ContentComplexData::class.java, List::class.java,
                    ContentQuoteData::class.java, Boolean::class.javaPrimitiveType,
                    FeedLikeData::class.java, Int::class.javaObjectType, Int::class.javaPrimitiveType!!,
                    DefaultConstructorMarker::class.java)
                this.constructorRef = localConstructor
            }
            // The non-null assertion lets the compiler treat localConstructor as non-null for the
            // call below.
            localConstructor!!
            // false and null at positions 13 and 14 are ignored because their mask bits are still
            // set, and the final null fills the DefaultConstructorMarker slot.
            localConstructor.newInstance(
                peerList, // 0
                mimeType, // 1
                dataText, // 2
                dataPhoto, // 3
                dataHyperLink, // 4
                dataAudio, // 5
                dataLocation, // 6
                dataFile, // 7
                dataFileMlt, // 8
                profileChanged, // 9
                dataComplexRaw, // 10
                offloads, // 11
                quote, // 12
                false, // 13
                null, // 14
                countdown,  // 15
                mask0,
                null
            )
        }
    }

    /**
     * Throws instead of writing JSON null; callers that may pass null must use the nullSafe()
     * wrapper the message names.
     */
    public override fun toJson(writer: JsonWriter, value_: ChatContent?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written in the same order as options, null values included; the writer's
        // serializeNulls setting decides whether a null key actually appears in the output.
        writer.beginObject()
        writer.name("peer_list")
        nullableListOfPeerAdapter.toJson(writer, value_.peerList)
        writer.name("mime_type")
        nullableIntAdapter.toJson(writer, value_.mimeType)
        writer.name("text_data")
        nullableStringAdapter.toJson(writer, value_.dataText)
        writer.name("photo_data")
        nullableContentPhotoDataAdapter.toJson(writer, value_.dataPhoto)
        writer.name("hyperlink_data")
        nullableContentHyperLinkDataAdapter.toJson(writer, value_.dataHyperLink)
        writer.name("audio_data")
        nullableContentAudioDataAdapter.toJson(writer, value_.dataAudio)
        writer.name("location_data")
        nullableContentLocationDataAdapter.toJson(writer, value_.dataLocation)
        writer.name("hvs_file_data")
        nullableContentFileDataAdapter.toJson(writer, value_.dataFile)
        writer.name("mlt_file_data")
        nullableContentFileDataAdapter.toJson(writer, value_.dataFileMlt)
        writer.name("profile_changed")
        nullableContentProfileChangedAdapter.toJson(writer, value_.profileChanged)
        writer.name("complex_data")
        nullableContentComplexDataAdapter.toJson(writer, value_.dataComplexRaw)
        writer.name("offloads")
        nullableListOfContentDataOffloadAdapter.toJson(writer, value_.offloads)
        writer.name("quote")
        nullableContentQuoteDataAdapter.toJson(writer, value_.quote)
        writer.name("countdown")
        nullableIntAdapter.toJson(writer, value_.countdown)

        writer.endObject()
    }

    /**
     * Capacity 33 is the exact length of the resulting text, GeneratedJsonAdapter(ChatContent).
     */
    public override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("ChatContent").append(')')
    }
}
