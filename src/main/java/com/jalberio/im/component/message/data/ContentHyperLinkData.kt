/*
 * Link content whose text and link go to JSON. The @Transient textData, longLink, greeting and
 * communityId stay out of JSON yet still travel through a Parcel. writeToParcel and
 * createFromParcel share the order text, link, textData flag and body, longLink, greeting,
 * communityId.
 */
package com.jalberio.im.component.message.data

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ContentHyperLinkData(
  val text: String? = "",
  val link: String? = "",
  @Transient
  var textData: ContentHyperLinkDataText? = null,
  @Transient
  var longLink: String = "",
  @Transient
  var greeting: String = "",
  @Transient
  var communityId: Int = -1,
) : Parcelable {
  override fun describeContents(): Int = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(text)
    dest.writeString(link)
    if (textData == null) {
      dest.writeInt(0)
    } else {
      dest.writeInt(1)
      // The nested object is written inline, so its reader must consume exactly its own bytes
      // before longLink is read.
      textData!!.writeToParcel(dest, flags)
    }
    dest.writeString(longLink)
    dest.writeString(greeting)
    dest.writeInt(communityId)
  }


  class Creator : Parcelable.Creator<ContentHyperLinkData> {

    override fun newArray(size: Int): Array<out ContentHyperLinkData?> = arrayOfNulls(size)

    override fun createFromParcel(parcel: Parcel): ContentHyperLinkData {
      return ContentHyperLinkData(
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else ContentHyperLinkDataText.CREATOR.createFromParcel(parcel),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
      )
    }
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<ContentHyperLinkData> = Creator()
  }
}
