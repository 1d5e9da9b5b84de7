/*
 * Contact holds one chat contact and is built three ways: Moshi parses it from JSON through a
 * generated adapter, Android passes it between components as a Parcelable, and the indexed list
 * view reads and writes its sort name through IndexableEntity. Properties marked @Transient are
 * left out of the JSON adapter and keep their defaults after parsing, but the Parcel code carries
 * them. writeToParcel and CREATOR.createFromParcel must handle the same fields in the same order,
 * because the Parcel stores only values and no field names. The peerId, isChecked and
 * isCheckedGray properties are other names for peer, checked and checkedGray.
 */
package com.jalberio.im.component.chat.data

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.jalberio.im.component.commonui.recyclerview.indexable.IndexableEntity
import com.jalberio.im.component.connections.data.PeerInfo
import com.jalberio.im.component.profile.data.ProfileData
import com.jalberio.im.component.profile.data.SpaceData
import com.jalberio.im.component.profile.data.TaskData
import com.jalberio.im.component.profile.data.WalletData

@JsonClass(generateAdapter = true)
data class Contact(
    var peer: Int? = -1,
    var uid: String? = "",
    var name: String? = "",
    @Transient var longUid: String? = "",
    @Transient var isBlocked: Boolean = false,
    @Json(name = "display_name") var displayName: String? = null,
    var gender: Int? = 0,
    @Json(name = "gender_local") var genderLocal: String? = null,
    var location: Int? = 0,
    @Json(name = "location_local") var locationLocal: String? = null,
    var relationship: Int = -1,
    var description: String? = "",
    @Json(name = "group_size") val groupSize: Int? = null,
    @Json(name = "peer_info") val peerInfo: PeerInfo? = null,
    var wallet: WalletData? = null,
    var space: SpaceData? = null,
    var task: TaskData? = null,
    var flag: Int? = 0,
    var v: Int? = 0,
    @Json(name = "owner_greeting") var ownerGreeting: String? = "",
    @Json(name = "community_flag") var communityFlag: Int? = 0,
    @Json(name = "hvs_max_size") var hvsMaxSize: Long? = 0,
    @Json(name = "create_timestamp") var createTimestamp: Long? = 0,
    @Json(name = "create_timezone") var createTimezone: Int? = 0,
    @Transient var firstLetter: String? = "#",
    @Transient var alphabet: String? = "#", //for commonui recyclerview index func
    @Transient val header: Boolean = false, //true: header
    @Transient var checked: Boolean = false,
    @Transient var checkedGray: Boolean = false,
    //avatar cache file path
    @Transient var avatarCachePath: String? = "",
    @Transient var isProtected: Boolean = false,
    @Transient var spaceLink: String = "",
    @Transient var greeting: String = "",
    @Transient var feedOwnerContact: Contact? = null,
    @Transient var profile: ProfileData? = null,
) : Parcelable, IndexableEntity {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Contact> = object : Parcelable.Creator<Contact> {
            override fun createFromParcel(parcel: Parcel): Contact {
                // Each nullable number is read as a presence int followed by the value, so peer 42
                // arrives as 1 then 42, and a null peer arrives as a lone 0. The condition's
                // readInt runs before the value's readInt.
                val peer = if (parcel.readInt() == 0) null else parcel.readInt()
                val uid = parcel.readString()
                val name = parcel.readString()
                val longUid = parcel.readString()
                val isBlocked = parcel.readInt() != 0
                val displayName = parcel.readString()
                val gender = if (parcel.readInt() == 0) null else parcel.readInt()
                val genderLocal = parcel.readString()
                val location = if (parcel.readInt() == 0) null else parcel.readInt()
                val locationLocal = parcel.readString()
                val relationship = parcel.readInt()
                val description = parcel.readString()
                val groupSize = if (parcel.readInt() == 0) null else parcel.readInt()
                // PeerInfo reads its own fields straight from this Parcel, so its layout sits
                // inline between groupSize and wallet.
                val peerInfo = if (parcel.readInt() == 0) null else PeerInfo.CREATOR.createFromParcel(parcel)
                // writeSerializable(null) reads back as null, which is why each cast is to a
                // nullable type.
                val wallet = parcel.readSerializable() as WalletData?
                val space = parcel.readSerializable() as SpaceData?
                val task = parcel.readSerializable() as TaskData?
                val flag = if (parcel.readInt() == 0) null else parcel.readInt()
                val v = if (parcel.readInt() == 0) null else parcel.readInt()
                val ownerGreeting = parcel.readString()
                val communityFlag = if (parcel.readInt() == 0) null else parcel.readInt()
                // The presence marker is an int, but the value is a long here and for
                // createTimestamp, matching writeLong on the write side.
                val hvsMaxSize = if (parcel.readInt() == 0) null else parcel.readLong()
                val createTimestamp = if (parcel.readInt() == 0) null else parcel.readLong()
                val createTimezone = if (parcel.readInt() == 0) null else parcel.readInt()
                val firstLetter = parcel.readString()
                val alphabet = parcel.readString()
                val header = parcel.readInt() != 0
                val checked = parcel.readInt() != 0
                val checkedGray = parcel.readInt() != 0
                val avatarCachePath = parcel.readString()
                val isProtected = parcel.readInt() != 0
                // spaceLink and greeting are non-null properties that writeToParcel writes as
                // strings, so the !! holds as long as both sides keep the same order.
                val spaceLink = parcel.readString()!!
                val greeting = parcel.readString()!!
                // A nested Contact is rebuilt by this same CREATOR, and all its fields are read
                // inline before profile.
                val feedOwnerContact = if (parcel.readInt() == 0) null else Contact.CREATOR.createFromParcel(parcel)
                val profile = parcel.readSerializable() as ProfileData?
                return Contact(peer, uid, name, longUid, isBlocked, displayName, gender, genderLocal
                    , location, locationLocal, relationship, description, groupSize, peerInfo, wallet
                    , space, task, flag, v, ownerGreeting, communityFlag, hvsMaxSize, createTimestamp
                    , createTimezone, firstLetter, alphabet, header, checked, checkedGray, avatarCachePath
                    , isProtected, spaceLink, greeting, feedOwnerContact, profile
                )
            }

            // Returns an array of size nulls, for Parcel code that fills arrays of Contact.
            override fun newArray(size: Int): Array<Contact?> {
                return arrayOfNulls(size)
            }
        }
    }

    /** The contact's peer id ("peer" in the core's JSON), as most callers name it. */
    var peerId: Int?
        get() = peer
        set(value) {
            // peerId has no field of its own, so setting peerId or peer changes the same value.
            peer = value
        }

    /** The pick mark of the contact pickers, as their callers name it. */
    var isChecked: Boolean
        get() = checked
        // Without this name, the setter would compile to setChecked and clash with the generated
        // setter of the checked property.
        @JvmName("setIsChecked")
        set(value) {
            checked = value
        }

    // The setter below is renamed for the same reason, to avoid clashing with checkedGray's
    // setCheckedGray.
    var isCheckedGray: Boolean
        get() = checkedGray
        @JvmName("setIsCheckedGray")
        set(value) {
            checkedGray = value
        }

    //for commonui recyclerview index func
    override fun getFieldIndexBy(): String {
        // For example, displayName "" with name "Ann" gives "Ann", and null displayName with null
        // name gives "".
        return if (!TextUtils.isEmpty(displayName)) displayName!! else name ?: ""
    }

    //for commonui recyclerview index func
    override fun setFieldIndexBy(indexField: String) {
        // This writes back to the same field that getFieldIndexBy reads: a contact with
        // displayName "Bo" gets the new value in displayName, and one without gets it in name.
        if (!TextUtils.isEmpty(displayName)) {
            displayName = indexField
        } else {
            name = indexField
        }
    }

    //for commonui recyclerview index func
    override fun setFieldPinyinIndexBy(pinyinField: String?) {
        // alphabet is transient, so the pinyin form lives only in memory and in the Parcel, never
        // in JSON.
        alphabet = pinyinField
    }

    // A return of 0 means the Parcel content holds no file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Each nullable number is written as 0 when null, or as 1 followed by its value; the
        // reader uses that first int to decide whether to read a value.
        if (peer == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(peer!!)
        }
        dest.writeString(uid)
        dest.writeString(name)
        dest.writeString(longUid)
        dest.writeInt(if (isBlocked) 1 else 0)
        dest.writeString(displayName)
        if (gender == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(gender!!)
        }
        dest.writeString(genderLocal)
        if (location == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(location!!)
        }
        dest.writeString(locationLocal)
        dest.writeInt(relationship)
        dest.writeString(description)
        if (groupSize == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // groupSize and peerInfo are vals, so Kotlin smart-casts them after the null check;
            // the var fields need !! instead.
            dest.writeInt(groupSize)
        }
        if (peerInfo == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            peerInfo.writeToParcel(dest, flags)
        }
        // Together with space, task and profile, these are the only fields written with Java
        // serialization rather than primitive Parcel writes.
        dest.writeSerializable(wallet)
        dest.writeSerializable(space)
        dest.writeSerializable(task)
        if (flag == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(flag!!)
        }
        if (v == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(v!!)
        }
        dest.writeString(ownerGreeting)
        if (communityFlag == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(communityFlag!!)
        }
        if (hvsMaxSize == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(hvsMaxSize!!)
        }
        if (createTimestamp == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(createTimestamp!!)
        }
        if (createTimezone == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(createTimezone!!)
        }
        dest.writeString(firstLetter)
        dest.writeString(alphabet)
        // Booleans are written as 1 or 0, and the reader treats any nonzero int as true.
        dest.writeInt(if (header) 1 else 0)
        dest.writeInt(if (checked) 1 else 0)
        dest.writeInt(if (checkedGray) 1 else 0)
        dest.writeString(avatarCachePath)
        dest.writeInt(if (isProtected) 1 else 0)
        dest.writeString(spaceLink)
        dest.writeString(greeting)
        if (feedOwnerContact == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // The nested contact writes its whole layout inline here, which is the form the
            // recursive createFromParcel call expects.
            feedOwnerContact!!.writeToParcel(dest, flags)
        }
        // profile is the last value written, and createFromParcel reads it last.
        dest.writeSerializable(profile)
    }
}
