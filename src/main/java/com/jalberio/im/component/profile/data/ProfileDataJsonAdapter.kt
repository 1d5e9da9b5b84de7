/*
 * Converts a profile JSON object to and from ProfileData by mapping 20 keys by hand, reading each
 * value through one of seven child adapters taken from the shared Moshi instance. fromJson records
 * in a bit mask which keys were present. It calls the plain 20-argument constructor when every key
 * was seen, and otherwise a constructor found by reflection that lets absent properties keep their
 * declared defaults. toJson writes the same 20 keys in the same order, so options, the when
 * branches, the mask bits and the writer calls must stay aligned.
 */
package com.jalberio.im.component.profile.data

import androidx.compose.runtime.internal.StabilityInferred
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.jalberio.im.component.connections.data.PeerInfo
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@StabilityInferred(parameters = 0)
class ProfileDataJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ProfileData>() {
    /**
     * The index of each name here is what selectName returns, and it picks both the when branch
     * and the mask bit to clear, so reordering or inserting a name shifts every later field. Some
     * keys differ from their property names: peer_info, description and create_timestamp fill
     * peerInfo, communityDesc and createTs.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "name",
        "gender",
        "location",
        "wallet",
        "space",
        "task",
        "peer_info",
        "gender_local",
        "location_local",
        "uid",
        "expired",
        "peer",
        "flag",
        "v",
        "owner_greeting",
        "community_flag",
        "description",
        "hvs_max_size",
        "create_timestamp",
        "create_timezone"
    )

    /**
     * One String adapter is shared by all six string keys, even though the lookup names only name.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "name"
    )

    /**
     * The boxed Int class matches the nullable Int fields; this adapter serves gender, location,
     * peer, flag, v, community_flag and create_timezone.
     */
    private val integerAdapter: JsonAdapter<Int?> = moshi.adapter(
        Int::class.javaObjectType,
        emptySet(),
        "gender"
    )

    private val walletDataAdapter: JsonAdapter<WalletData?> = moshi.adapter(
        WalletData::class.java,
        emptySet(),
        "wallet"
    )

    private val spaceDataAdapter: JsonAdapter<SpaceData?> = moshi.adapter(
        SpaceData::class.java,
        emptySet(),
        "space"
    )

    private val taskDataAdapter: JsonAdapter<TaskData?> = moshi.adapter(
        TaskData::class.java,
        emptySet(),
        "task"
    )

    private val peerInfoAdapter: JsonAdapter<PeerInfo?> = moshi.adapter(
        PeerInfo::class.java,
        emptySet(),
        "peerInfo"
    )

    /**
     * Boxed Long adapter shared by expired, hvs_max_size and create_timestamp.
     */
    private val longAdapter: JsonAdapter<Long?> = moshi.adapter(
        Long::class.javaObjectType,
        emptySet(),
        "expired"
    )

    /**
     * Holds the defaults constructor, looked up by reflection on the first object with a missing
     * key and reused afterwards. Volatile makes a stored value visible to other threads, and a
     * race between threads only repeats the lookup.
     */
    @Volatile
    private var constructorCache: Constructor<ProfileData>? = null

    override fun fromJson(reader: JsonReader): ProfileData {
        reader.beginObject()
        // All 32 bits start set, and reading key index i clears bit i, so a bit still set
        // afterwards means that key never appeared.
        var mask0 = -1
        var name: String? = null
        var gender: Int? = null
        var location: Int? = null
        var wallet: WalletData? = null
        var space: SpaceData? = null
        var task: TaskData? = null
        var peerInfo: PeerInfo? = null
        var genderLocal: String? = null
        var locationLocal: String? = null
        var uid: String? = null
        var expired: Long? = null
        var peer: Int? = null
        var flag: Int? = null
        var v: Int? = null
        var ownerGreeting: String? = null
        var communityFlag: Int? = null
        var communityDesc: String? = null
        var hvsMaxSize: Long? = null
        var createTs: Long? = null
        var createTimezone: Int? = null

        loop@ while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    name = stringAdapter.fromJson(reader)
                    // The bit is cleared whatever the adapter returned, so a key present with a
                    // value read as null keeps null instead of the default. A repeated key
                    // overwrites the earlier value.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    gender = integerAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    location = integerAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    wallet = walletDataAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    space = spaceDataAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    task = taskDataAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    peerInfo = peerInfoAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    genderLocal = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    locationLocal = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                9 -> {
                    uid = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                }
                10 -> {
                    expired = longAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffbff.toInt()
                }
                11 -> {
                    peer = integerAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffff7ff.toInt()
                }
                12 -> {
                    flag = integerAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffefff.toInt()
                }
                13 -> {
                    v = integerAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffdfff.toInt()
                }
                14 -> {
                    ownerGreeting = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffbfff.toInt()
                }
                15 -> {
                    communityFlag = integerAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffff7fff.toInt()
                }
                16 -> {
                    communityDesc = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffeffff.toInt()
                }
                17 -> {
                    hvsMaxSize = longAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffdffff.toInt()
                }
                18 -> {
                    createTs = longAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffbffff.toInt()
                }
                19 -> {
                    createTimezone = integerAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfff7ffff.toInt()
                }
            }
        }
        reader.endObject()
        // Only the lower 20 bits belong to keys, so 0xfff00000 means every key was read. For
        // example, an object holding only name and uid clears bits 0 and 9, leaving 0xfffffdfe,
        // which takes the else branch.
        if (mask0 == 0xfff00000.toInt()) {
            return ProfileData(
                name,
                gender,
                location,
                wallet,
                space,
                task,
                peerInfo,
                genderLocal,
                locationLocal,
                uid,
                expired,
                peer,
                flag,
                v,
                ownerGreeting,
                communityFlag,
                communityDesc,
                hvsMaxSize,
                createTs,
                createTimezone
            )
        } else {
            // The parameter types are the 20 property types, then two Boolean types, the Int mask
            // and the marker type. They must match ProfileData's declared constructor exactly or
            // getDeclaredConstructor throws NoSuchMethodException.
            val localConstructor = this.constructorCache ?: ProfileData::class.java.getDeclaredConstructor(
                String::class.java,
                Int::class.javaObjectType,
                Int::class.javaObjectType,
                WalletData::class.java,
                SpaceData::class.java,
                TaskData::class.java,
                PeerInfo::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Long::class.javaObjectType,
                Int::class.javaObjectType,
                Int::class.javaObjectType,
                Int::class.javaObjectType,
                String::class.java,
                Int::class.javaObjectType,
                String::class.java,
                Long::class.javaObjectType,
                Long::class.javaObjectType,
                Int::class.javaObjectType,
                Boolean::class.java,
                Boolean::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also {
                this.constructorCache = it
            }
            // The two Booleans are passed as false, but mask0 still has bits 20 and 21 set, so a
            // set bit makes those parameters take their defaults as well. The final null fills the
            // marker slot.
            return localConstructor.newInstance(
                name,
                gender,
                location,
                wallet,
                space,
                task,
                peerInfo,
                genderLocal,
                locationLocal,
                uid,
                expired,
                peer,
                flag,
                v,
                ownerGreeting,
                communityFlag,
                communityDesc,
                hvsMaxSize,
                createTs,
                createTimezone,
                false,
                false,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: ProfileData?) {
        // A null value throws instead of being written as JSON null; callers must wrap this
        // adapter with nullSafe to write null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All 20 keys are written on every call, with null properties handed to the child adapter
        // as they are. Only these 20 properties are written.
        writer.beginObject()
        writer.name("name")
        this.stringAdapter.toJson(writer, value.name)
        writer.name("gender")
        this.integerAdapter.toJson(writer, value.gender)
        writer.name("location")
        this.integerAdapter.toJson(writer, value.location)
        writer.name("wallet")
        this.walletDataAdapter.toJson(writer, value.wallet)
        writer.name("space")
        this.spaceDataAdapter.toJson(writer, value.space)
        writer.name("task")
        this.taskDataAdapter.toJson(writer, value.task)
        writer.name("peer_info")
        this.peerInfoAdapter.toJson(writer, value.peerInfo)
        writer.name("gender_local")
        this.stringAdapter.toJson(writer, value.genderLocal)
        writer.name("location_local")
        this.stringAdapter.toJson(writer, value.locationLocal)
        writer.name("uid")
        this.stringAdapter.toJson(writer, value.uid)
        writer.name("expired")
        this.longAdapter.toJson(writer, value.expired)
        writer.name("peer")
        this.integerAdapter.toJson(writer, value.peer)
        writer.name("flag")
        this.integerAdapter.toJson(writer, value.flag)
        writer.name("v")
        this.integerAdapter.toJson(writer, value.v)
        writer.name("owner_greeting")
        this.stringAdapter.toJson(writer, value.ownerGreeting)
        writer.name("community_flag")
        this.integerAdapter.toJson(writer, value.communityFlag)
        // Written as description to match the key that fromJson reads into communityDesc.
        writer.name("description")
        this.stringAdapter.toJson(writer, value.communityDesc)
        writer.name("hvs_max_size")
        this.longAdapter.toJson(writer, value.hvsMaxSize)
        writer.name("create_timestamp")
        this.longAdapter.toJson(writer, value.createTimestamp)
        writer.name("create_timezone")
        this.integerAdapter.toJson(writer, value.createTimezone)
        writer.endObject()
    }

    override fun toString(): String {
        // Capacity 33 equals the combined length of the two appended strings, so the builder never
        // grows.
        val sb = StringBuilder(33)
        sb.append("GeneratedJsonAdapter").append("(ProfileData)")
        return sb.toString()
    }
}
