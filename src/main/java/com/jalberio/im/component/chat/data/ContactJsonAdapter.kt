/*
 * Converts Contact objects to and from JSON objects with Moshi, mapping 22 snake_case keys to
 * constructor parameters. fromJson reads keys in any order through a precomputed Options table and
 * hands each value to a sub-adapter that is shared by all fields of the same type. It records
 * which parameters it has seen in a bit mask. When every key is present, it calls the Contact
 * constructor directly. Otherwise it looks up the Kotlin defaults constructor by reflection once,
 * caches it in constructorRef, and passes the mask so that unseen parameters take their declared
 * defaults.
 */
package com.jalberio.im.component.chat.data

import androidx.compose.runtime.internal.StabilityInferred
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.jalberio.im.component.connections.data.PeerInfo
import com.jalberio.im.component.profile.data.ProfileData
import com.jalberio.im.component.profile.data.SpaceData
import com.jalberio.im.component.profile.data.TaskData
import com.jalberio.im.component.profile.data.WalletData
import java.lang.reflect.Constructor

@StabilityInferred(parameters = 0)
class ContactJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<Contact>() {
  /**
   * The index of each name here is the value selectName returns, so the when branches in fromJson
   * depend on this exact order; inserting a key would shift every branch after it.
   */
  private val options: JsonReader.Options =
      JsonReader.Options.of("peer", "uid", "name", "display_name",
      "gender", "gender_local", "location", "location_local", "relationship",
      "description", "group_size", "peer_info", "wallet", "space",
      "task", "flag", "v", "owner_greeting", "community_flag",
      "hvs_max_size", "create_timestamp", "create_timezone")

  /**
   * This one nullable Int adapter reads and writes every Int? field: peer, gender, location,
   * group_size, flag, v, community_flag and create_timezone. The name argument is only that of the
   * first of these fields.
   */
  private val peerAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "peer")

  /**
   * Likewise, this adapter is shared by every String? field.
   */
  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "uid")

  /**
   * This primitive-int adapter serves the only field that fromJson refuses to accept as null.
   */
  private val relationshipAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "relationship")

  private val peerInfoAdapter: JsonAdapter<PeerInfo?> = moshi.adapter(PeerInfo::class.java,
      emptySet(), "peerInfo")

  private val walletDataAdapter: JsonAdapter<WalletData?> = moshi.adapter(WalletData::class.java,
      emptySet(), "wallet")

  private val spaceDataAdapter: JsonAdapter<SpaceData?> = moshi.adapter(SpaceData::class.java,
      emptySet(), "space")

  private val taskDataAdapter: JsonAdapter<TaskData?> = moshi.adapter(TaskData::class.java,
      emptySet(), "task")

  /**
   * This adapter is also used for create_timestamp, the other Long? field.
   */
  private val hvsMaxSizeAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "hvsMaxSize")

  @Volatile
  private var constructorRef: Constructor<Contact>? = null

  /**
   * A capacity of 29 is exactly the length of "GeneratedJsonAdapter(Contact)".
   */
  override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("Contact").append(')')
  }

  /**
   * A key that appears twice is read twice, and the later value wins. Unknown names are skipped
   * together with their whole value, including nested objects. The initial values of the locals
   * only reach Contact on the fast path; on the defaults-constructor path, a still-set mask bit
   * makes Contact use its own default instead.
   */
  override fun fromJson(reader: JsonReader): Contact {
    // This starts at 0 rather than null. If the key is absent, the 0 is passed to the defaults
    // constructor but ignored, because bit 10 stays set.
    var relationship: Int? = 0
    var peer: Int? = null
    var uid: String? = null
    var name: String? = null
    var displayName: String? = null
    var gender: Int? = null
    var genderLocal: String? = null
    var location: Int? = null
    var locationLocal: String? = null
    var description: String? = null
    var groupSize: Int? = null
    var peerInfo: PeerInfo? = null
    var wallet: WalletData? = null
    var space: SpaceData? = null
    var task: TaskData? = null
    var flag: Int? = null
    var extraCode: Int? = null
    var ownerGreeting: String? = null
    var communityFlag: Int? = null
    var hvsMaxSize: Long? = null
    var createTimestamp: Long? = null
    var createTimezone: Int? = null
    // Each bit marks a constructor parameter that was not read and keeps its default.
    var mask0 = -1

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          peer = peerAdapter.fromJson(reader)
          // Clearing bit n marks constructor parameter n as supplied; 0xfffffffe clears bit 0,
          // which is the peer parameter.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          uid = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          name = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          displayName = stringAdapter.fromJson(reader)
          // display_name clears bit 5, not bit 3. Constructor parameters 3 and 4 (a String and a
          // Boolean, passed as null and false below) have no JSON key, so their bits are never
          // cleared.
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        4 -> {
          gender = peerAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        5 -> {
          genderLocal = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        6 -> {
          location = peerAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        7 -> {
          locationLocal = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        8 -> {
          relationship = relationshipAdapter.fromJson(reader)
          // Unlike every other key, a JSON null for relationship fails the whole parse here with
          // Util.unexpectedNull.
          if (relationship == null) {
            throw Util.unexpectedNull("relationship", "relationship", reader)
          }
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        9 -> {
          description = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        10 -> {
          groupSize = peerAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffefff.toInt()
        }
        11 -> {
          peerInfo = peerInfoAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffdfff.toInt()
        }
        12 -> {
          wallet = walletDataAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffbfff.toInt()
        }
        13 -> {
          space = spaceDataAdapter.fromJson(reader)
          mask0 = mask0 and 0xffff7fff.toInt()
        }
        14 -> {
          task = taskDataAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffeffff.toInt()
        }
        15 -> {
          flag = peerAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffdffff.toInt()
        }
        16 -> {
          extraCode = peerAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffbffff.toInt()
        }
        17 -> {
          ownerGreeting = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfff7ffff.toInt()
        }
        18 -> {
          communityFlag = peerAdapter.fromJson(reader)
          mask0 = mask0 and 0xffefffff.toInt()
        }
        19 -> {
          hvsMaxSize = hvsMaxSizeAdapter.fromJson(reader)
          mask0 = mask0 and 0xffdfffff.toInt()
        }
        20 -> {
          createTimestamp = hvsMaxSizeAdapter.fromJson(reader)
          mask0 = mask0 and 0xffbfffff.toInt()
        }
        21 -> {
          createTimezone = peerAdapter.fromJson(reader)
          mask0 = mask0 and 0xff7fffff.toInt()
        }
      }
    }
    reader.endObject()

    // When every key has been read, bits 0–2 and 5–23 are cleared, while bits 3 and 4 (0x18) and
    // bits 24–31 (0xff000000) stay set, giving 0xff000018. Any missing key leaves one more bit
    // set, so the comparison fails.
    if (mask0 == 0xff000018.toInt()) {
      // Every JSON property was read, so the constructor can be called directly.
      return Contact(
        peer = peer,
        uid = uid,
        name = name,
        displayName = displayName,
        gender = gender,
        genderLocal = genderLocal,
        location = location,
        locationLocal = locationLocal,
        relationship = relationship as Int,
        description = description,
        groupSize = groupSize,
        peerInfo = peerInfo,
        wallet = wallet,
        space = space,
        task = task,
        flag = flag,
        v = extraCode,
        ownerGreeting = ownerGreeting,
        communityFlag = communityFlag,
        hvsMaxSize = hvsMaxSize,
        createTimestamp = createTimestamp,
        createTimezone = createTimezone
      )
    }

    // Otherwise go through the synthetic defaults constructor with the masks.
    val localConstructor: Constructor<Contact> = this.constructorRef
        ?: Contact::class.java.getDeclaredConstructor(
          Int::class.javaObjectType, String::class.java, String::class.java, String::class.java,
          Boolean::class.javaPrimitiveType, String::class.java, Int::class.javaObjectType,
          String::class.java, Int::class.javaObjectType, String::class.java,
          Int::class.javaPrimitiveType, String::class.java, Int::class.javaObjectType,
          PeerInfo::class.java, WalletData::class.java, SpaceData::class.java, TaskData::class.java,
          Int::class.javaObjectType, Int::class.javaObjectType, String::class.java,
          Int::class.javaObjectType, Long::class.javaObjectType, Long::class.javaObjectType,
          Int::class.javaObjectType, String::class.java, String::class.java,
          Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
          Boolean::class.javaPrimitiveType, String::class.java, Boolean::class.javaPrimitiveType,
          String::class.java, String::class.java, Contact::class.java, ProfileData::class.java,
          Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { this.constructorRef = it }

    // Arguments follow the 35 declared parameter positions. The literal null and false values fill
    // unmapped slots whose mask bits stay set, so Contact replaces them with defaults. mask0
    // covers parameters 0–31, and the second mask of -1 forces defaults for parameters 32–34. The
    // final null fills the marker slot.
    return localConstructor.newInstance(
      peer,
      uid,
      name,
      null,
      false,
      displayName,
      gender,
      genderLocal,
      location,
      locationLocal,
      relationship,
      description,
      groupSize,
      peerInfo,
      wallet,
      space,
      task,
      flag,
      extraCode,
      ownerGreeting,
      communityFlag,
      hvsMaxSize,
      createTimestamp,
      createTimezone,
      null,
      null,
      false,
      false,
      false,
      null,
      false,
      null,
      null,
      null,
      null,
      mask0,
      -1,
      null
    )
  }

  /**
   * Writes all 22 keys in the same order as the Options table. Contact parameters outside those
   * keys are never written, so a round trip through JSON resets them to their defaults.
   */
  override fun toJson(writer: JsonWriter, value_: Contact?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("peer")
    peerAdapter.toJson(writer, value_.peer)

    writer.name("uid")
    stringAdapter.toJson(writer, value_.uid)

    writer.name("name")
    stringAdapter.toJson(writer, value_.name)

    writer.name("display_name")
    stringAdapter.toJson(writer, value_.displayName)

    writer.name("gender")
    peerAdapter.toJson(writer, value_.gender)

    writer.name("gender_local")
    stringAdapter.toJson(writer, value_.genderLocal)

    writer.name("location")
    peerAdapter.toJson(writer, value_.location)

    writer.name("location_local")
    stringAdapter.toJson(writer, value_.locationLocal)

    writer.name("relationship")
    relationshipAdapter.toJson(writer, value_.relationship)

    writer.name("description")
    stringAdapter.toJson(writer, value_.description)

    writer.name("group_size")
    peerAdapter.toJson(writer, value_.groupSize)

    writer.name("peer_info")
    peerInfoAdapter.toJson(writer, value_.peerInfo)

    writer.name("wallet")
    walletDataAdapter.toJson(writer, value_.wallet)

    writer.name("space")
    spaceDataAdapter.toJson(writer, value_.space)

    writer.name("task")
    taskDataAdapter.toJson(writer, value_.task)

    writer.name("flag")
    peerAdapter.toJson(writer, value_.flag)

    // The "v" key maps to Contact.v, which fromJson reads into the local extraCode.
    writer.name("v")
    peerAdapter.toJson(writer, value_.v)

    writer.name("owner_greeting")
    stringAdapter.toJson(writer, value_.ownerGreeting)

    writer.name("community_flag")
    peerAdapter.toJson(writer, value_.communityFlag)

    writer.name("hvs_max_size")
    hvsMaxSizeAdapter.toJson(writer, value_.hvsMaxSize)

    writer.name("create_timestamp")
    hvsMaxSizeAdapter.toJson(writer, value_.createTimestamp)

    writer.name("create_timezone")
    peerAdapter.toJson(writer, value_.createTimezone)

    writer.endObject()
  }
}
