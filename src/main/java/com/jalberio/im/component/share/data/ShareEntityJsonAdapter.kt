/*
 * Reads and writes ShareEntity as JSON through Moshi. fromJson matches each key against a fixed
 * options list and hands its value to a per-field adapter. A bit mask records whether pkgName
 * appeared, so the constructor default applies when it is absent. toJson always writes all three
 * fields.
 */
package com.jalberio.im.component.share.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * ShareEntity 的 Moshi JSON 适配器/解析器
 */
class ShareEntityJsonAdapter(moshi: Moshi) : JsonAdapter<ShareEntity>() {
	private val options: JsonReader.Options = JsonReader.Options.of("name", "type", "pkgName")

	private val nameAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet<Annotation>(), "name")

	private val typeAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet<Annotation>(), "type")

	private val pkgNameAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet<Annotation>(), "pkgName")

	public override fun fromJson(reader: JsonReader): ShareEntity {
		var name: String? = null
		var type: Int? = null
		var pkgName: String? = null
		// Bit 2 (value 4) tracks pkgName; it starts set and is cleared once that key is read.
		var mask0 = -1
		reader.beginObject()
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				0 -> name = nameAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
				1 -> type = typeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
				2 -> {
					pkgName = pkgNameAdapter.fromJson(reader)
					// Clearing bit 2 gives -1 and -5 = -5, which marks pkgName as present even
					// when its JSON value was null.
					mask0 = mask0 and -5
				}
				-1 -> {
					// Unknown keys are dropped together with their values.
					reader.skipName()
					reader.skipValue()
				}
			}
		}
		reader.endObject()
		// If pkgName was read, its parsed value, possibly null, is passed; otherwise the data
		// class default is used. A missing name or type throws in either branch.
		return if (mask0 == -5) {
			ShareEntity(
				name = name ?: throw Util.missingProperty("name", "name", reader),
				type = type ?: throw Util.missingProperty("type", "type", reader),
				pkgName = pkgName
			)
		} else {
			ShareEntity(
				name = name ?: throw Util.missingProperty("name", "name", reader),
				type = type ?: throw Util.missingProperty("type", "type", reader)
			)
		}
	}

	override fun toJson(writer: JsonWriter, value: ShareEntity?) {
		if (value == null) {
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}
		writer.beginObject()
		writer.name("name")
		nameAdapter.toJson(writer, value.name)
		writer.name("type")
		typeAdapter.toJson(writer, value.type)
		writer.name("pkgName")
		pkgNameAdapter.toJson(writer, value.pkgName)
		writer.endObject()
	}

	public override fun toString(): String {
		return buildString(33) {
			append("GeneratedJsonAdapter(").append("ShareEntity").append(')')
		}
	}
}
