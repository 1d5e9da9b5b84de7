/*
 * Converts JSON objects to ProfileDataWithoutCommunity and back using Moshi. fromJson matches each
 * key against the options table and hands its value to a per-type adapter obtained from the Moshi
 * instance. It also clears one bit of mask0 for each key it sees. When all thirteen keys were seen
 * it calls the constructor directly; otherwise it calls a defaults constructor found by reflection
 * and kept in constructorCache. toJson writes the same thirteen keys in a fixed order.
 */
package com.jalberio.im.component.profile.data

import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor

public class ProfileDataWithoutCommunityJsonAdapter(moshi: Moshi) : JsonAdapter<ProfileDataWithoutCommunity>() {
  /**
   * Index order here is a contract with the when branches in fromJson and with the mask bits: the
   * key at index i clears bit i, so reordering or inserting a name means renumbering both.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name", "gender", "location", "wallet", "space", "task",
      "gender_local", "location_local", "uid", "expired", "peer", "flag", "v")

  /**
   * One String adapter serves name, gender_local, location_local and uid.
   */
  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "name")

  /**
   * Shared by gender, location, peer, flag and v; the boxed Int type lets these values be null.
   */
  private val intAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "gender")

  private val walletAdapter: JsonAdapter<WalletData?> = moshi.adapter(WalletData::class.java, emptySet(), "wallet")

  private val spaceAdapter: JsonAdapter<SpaceData?> = moshi.adapter(SpaceData::class.java, emptySet(), "space")

  private val taskAdapter: JsonAdapter<TaskData?> = moshi.adapter(TaskData::class.java, emptySet(), "task")

  private val longAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(), "expired")

  /**
   * Capacity 49 is the exact length of the result: 21 characters of prefix, 27 of class name and 1
   * closing parenthesis.
   */
  public override fun toString(): String = buildString(49) {
      append("GeneratedJsonAdapter(").append("ProfileDataWithoutCommunity").append(')') }

  public override fun fromJson(reader: JsonReader): ProfileDataWithoutCommunity {
    var name: String? = null
    var gender: Int? = null
    var location: Int? = null
    var wallet: WalletData? = null
    var space: SpaceData? = null
    var task: TaskData? = null
    var genderLocal: String? = null
    var locationLocal: String? = null
    var uid: String? = null
    var expired: Long? = null
    var peer: Int? = null
    var flag: Int? = null
    var v: Int? = null
    // Bit i set means field i was not read. Starting from -1 sets all 32 bits, so any unread
    // field, and the extra Boolean parameters above bit 12, keep asking the constructor for
    // defaults.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // For an unknown key, both the name and its whole value, however deeply nested, are
          // consumed so that the reader stays aligned on the next key.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // A key that is present clears its bit even when its value is JSON null, so an explicit
          // null overrides the constructor default.
          name = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          gender = intAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          location = intAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          wallet = walletAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          space = spaceAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          task = taskAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          genderLocal = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          locationLocal = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          uid = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          expired = longAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          peer = intAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          flag = intAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        12 -> {
          v = intAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffefff.toInt()
        }
        else -> Unit
      }
    }
    reader.endObject()
    // 0xffffe000 has exactly bits 0 to 12 clear, so this holds only when every key appeared; a
    // repeated key clears the same bit again, and its last value wins. Example: a body holding
    // only name and uid leaves mask0 at 0xfffffefe and falls through to the defaults path.
    if (mask0 == 0xffffe000.toInt()) {
      return ProfileDataWithoutCommunity(
          name = name,
          gender = gender,
          location = location,
          wallet = wallet,
          space = space,
          task = task,
          genderLocal = genderLocal,
          locationLocal = locationLocal,
          uid = uid,
          expired = expired,
          peer = peer,
          flag = flag,
          v = v
      )
    }
    // Missing fields fall back to the constructor defaults selected by the mask
    return kotlin.run {
      // The parameter list must match the synthetic defaults constructor: the thirteen property
      // types, two primitive Booleans, the Int mask and the marker type. Any mismatch makes
      // getDeclaredConstructor throw NoSuchMethodException.
      val localConstructor: Constructor<ProfileDataWithoutCommunity> = this.constructorCache ?:
          ProfileDataWithoutCommunity::class.java.getDeclaredConstructor(String::class.java,
          Int::class.javaObjectType, Int::class.javaObjectType, WalletData::class.java,
          SpaceData::class.java, TaskData::class.java, String::class.java, String::class.java,
          String::class.java, Long::class.javaObjectType, Int::class.javaObjectType,
          Int::class.javaObjectType, Int::class.javaObjectType, Boolean::class.javaPrimitiveType,
          Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          // Racing threads may each perform the lookup, and the last write is kept.
          this.constructorCache = it }
      // The two false arguments are placeholders: their mask bits 13 and 14 are still set, so the
      // constructor substitutes their defaults. The trailing null fills the marker slot.
      localConstructor.newInstance(
          name,
          gender,
          location,
          wallet,
          space,
          task,
          genderLocal,
          locationLocal,
          uid,
          expired,
          peer,
          flag,
          v,
          false,
          false,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: ProfileDataWithoutCommunity?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      return
    }
    // Every key is written on each call, in the same order as options; whether a null value yields
    // a key at all is left to the writer's null-serialization setting.
    writer.beginObject()
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("gender")
    intAdapter.toJson(writer, value_.gender)
    writer.name("location")
    intAdapter.toJson(writer, value_.location)
    writer.name("wallet")
    walletAdapter.toJson(writer, value_.wallet)
    writer.name("space")
    spaceAdapter.toJson(writer, value_.space)
    writer.name("task")
    taskAdapter.toJson(writer, value_.task)
    writer.name("gender_local")
    stringAdapter.toJson(writer, value_.genderLocal)
    writer.name("location_local")
    stringAdapter.toJson(writer, value_.locationLocal)
    writer.name("uid")
    stringAdapter.toJson(writer, value_.uid)
    writer.name("expired")
    longAdapter.toJson(writer, value_.expired)
    writer.name("peer")
    intAdapter.toJson(writer, value_.peer)
    writer.name("flag")
    intAdapter.toJson(writer, value_.flag)
    writer.name("v")
    intAdapter.toJson(writer, value_.v)
    writer.endObject()
  }

  /**
   * Volatile, so a constructor stored by one thread is visible to other threads reading the field.
   */
  @Volatile
  private var constructorCache: Constructor<ProfileDataWithoutCommunity>? = null
}
