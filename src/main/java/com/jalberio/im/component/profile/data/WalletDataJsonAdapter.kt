/*
 * Reads and writes WalletData as a JSON object with a single key, eth, whose array goes through a
 * List<WalletEthData> adapter from Moshi. fromJson uses mask0 to note whether eth appeared. It
 * builds the object directly in that case, or otherwise through the cached reflective defaults
 * constructor. toJson emits eth on every call.
 */
package com.jalberio.im.component.profile.data

import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Constructor

public class WalletDataJsonAdapter(moshi: Moshi) : JsonAdapter<WalletData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("eth")

  /**
   * Elements are decoded by whatever adapter Moshi supplies for WalletEthData.
   */
  private val listAdapter: JsonAdapter<List<WalletEthData>?> = moshi.adapter(Types.newParameterizedType(List::class.java,
      WalletEthData::class.java), emptySet(), "eth")

  public override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("WalletData").append(')') }

  public override fun fromJson(reader: JsonReader): WalletData {
    var eth: List<WalletEthData>? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          eth = listAdapter.fromJson(reader)
          // Assignment rather than masking works here because bit 0 is the only bit that can
          // change.
          mask0 = 0xfffffffe.toInt()
        }
      }
    }
    reader.endObject()
    // Only an object containing eth reaches this point; {} keeps mask0 at -1 and falls through to
    // the defaults constructor.
    if (mask0 == 0xfffffffe.toInt()) {
      return WalletData(
          eth = eth
      )
    }
    return kotlin.run {
      // Looked up once with the list type, an Int mask and the marker type, then reused.
      val localConstructor: Constructor<WalletData> = this.constructorCache ?:
          WalletData::class.java.getDeclaredConstructor(List::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorCache = it }
      localConstructor.newInstance(
          eth,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: WalletData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      return
    }
    writer.beginObject()
    writer.name("eth")
    listAdapter.toJson(writer, value_.eth)
    writer.endObject()
  }

  @Volatile
  private var constructorCache: Constructor<WalletData>? = null
}
