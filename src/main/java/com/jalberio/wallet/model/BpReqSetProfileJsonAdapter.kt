/*
 * Converts BpReqSetProfile to and from JSON by handing the payload and credential objects to the
 * adapters Moshi supplies for their types. Both properties are required. fromJson collects them
 * while scanning keys and fails if either is null or missing, so no defaults constructor or mask
 * is needed. toJson writes payload first and credential second.
 */
package com.jalberio.wallet.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class BpReqSetProfileJsonAdapter(moshi: Moshi) : JsonAdapter<BpReqSetProfile>() {
    private val options: JsonReader.Options = JsonReader.Options.of("payload", "credential")

    private val payloadAdapter: JsonAdapter<BpReqProfilePayload> =
        moshi.adapter(BpReqProfilePayload::class.java, emptySet(), "payload")
    private val credentialAdapter: JsonAdapter<BpReqProfileCredential> =
        moshi.adapter(BpReqProfileCredential::class.java, emptySet(), "credential")

    override fun fromJson(reader: JsonReader): BpReqSetProfile {
        var payload: BpReqProfilePayload? = null
        var credential: BpReqProfileCredential? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    payload = payloadAdapter.fromJson(reader)
                    if (payload == null) {
                        // A JSON null for payload fails here with unexpectedNull, which is a
                        // different error from the key being absent.
                        throw Util.unexpectedNull("payload", "payload", reader)
                    }
                }
                1 -> {
                    credential = credentialAdapter.fromJson(reader)
                    if (credential == null) {
                        throw Util.unexpectedNull("credential", "credential", reader)
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Unknown keys are skipped together with their whole value, including any
                    // nested objects or arrays.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Absent keys are caught here, after the object ends. For example, {"payload":{}} alone
        // builds the payload but then throws missingProperty for credential.
        return BpReqSetProfile(
            payload = payload ?: throw Util.missingProperty("payload", "payload", reader),
            credential = credential ?: throw Util.missingProperty("credential", "credential",
                reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: BpReqSetProfile?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("payload")
        payloadAdapter.toJson(writer, value.payload)
        writer.name("credential")
        credentialAdapter.toJson(writer, value.credential)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(BpReqSetProfile)"
}
