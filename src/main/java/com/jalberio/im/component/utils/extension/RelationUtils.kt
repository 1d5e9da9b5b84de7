/*
 * Decodes integer relationship, network-status and profile bit fields into yes/no answers and into
 * display text for contacts and groups. Most checks reject null and negative input and then test
 * bits with (value and FLAG) == FLAG. The combined methods, getRelationshipText and
 * getMemberStatusText, call those checks in a fixed order, so one label wins when several bits are
 * set. Some answers also depend on shared state: WmApp.isNightModeSet when checkNightMode is
 * passed, LoginRepository.uid and ProfileRepository location lookups. The top-level functions and
 * extension properties forward to RelationUtils, so the same questions can be asked of a Contact?
 * or an Int?.
 */
package com.jalberio.im.component.utils.extension

import android.text.TextUtils
import android.widget.TextView
import app.res2.StringResourceIds
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.connections.model.ConnectionRepository
import com.jalberio.im.component.profile.data.ProfileData
import com.jalberio.im.component.profile.model.ProfileRepository
import Peers.AppConstants
import Peers.FlagBits
import Peers.NetworkStatus
import Peers.RelationFlags
import unnamed.LoginRepository

object RelationUtils {

    // RelationFlags

    fun isFlagBMatch(value: Int?): Boolean {
        value ?: return false
        // The negative check matters because -1 has every bit set, so without it -1 would pass
        // every flag test; FLAG_C and FLAG_D below follow the same shape.
        if (value < 0) return false
        return (value and RelationFlags.FLAG_B) == RelationFlags.FLAG_B
    }

    fun isFlagCMatch(value: Int?): Boolean {
        value ?: return false
        if (value < 0) return false
        return (value and RelationFlags.FLAG_C) == RelationFlags.FLAG_C
    }

    fun isFlagDMatch(value: Int?): Boolean {
        value ?: return false
        if (value < 0) return false
        return (value and RelationFlags.FLAG_D) == RelationFlags.FLAG_D
    }

    // FlagBits

    fun isFlagEMatch(value: Int?, maskValue: Int): Boolean {
        // maskValue is only compared with zero, which forces false before value is read; any
        // non-zero mask leaves the answer to the FLAG_E bit of value.
        if (maskValue == 0) return false
        value ?: return false
        if (value < 0) return false
        return (value and FlagBits.FLAG_E) == FlagBits.FLAG_E
    }

    fun isAllowedByMask(value: Int?, maskValue: Int): Boolean {
        // Unlike isFlagEMatch, a zero mask, a null value and a negative value all give true here,
        // so missing data counts as allowed.
        if (maskValue == 0) return true
        value ?: return true
        if (value < 0) return true
        // When the mask has several bits, every one of them must be set in value; for example, a
        // mask of 6 needs both 2 and 4.
        return (value and FlagBits.MASK_ALLOWED) == FlagBits.MASK_ALLOWED
    }

    fun isMaskSet(value: Int?, maskValue: Int): Boolean {
        if (maskValue == 0) return true
        value ?: return true
        if (value < 0) return true
        return (value and FlagBits.MASK_SET) == FlagBits.MASK_SET
    }

    // NetworkStatus

    fun isRemoved(allFlag: Int): Boolean {
        // allFlag cannot be null, so only the sign is screened, and a negative status matches none
        // of the NetworkStatus bits tested below.
        if (allFlag < 0) return false
        return (allFlag and NetworkStatus.REMOVED) == NetworkStatus.REMOVED
    }

    fun isDissolved(allFlag: Int): Boolean {
        if (allFlag < 0) return false
        return (allFlag and NetworkStatus.DISSOLVED) == NetworkStatus.DISSOLVED
    }

    fun isLeft(allFlag: Int): Boolean {
        if (allFlag < 0) return false
        return (allFlag and NetworkStatus.LEFT) == NetworkStatus.LEFT
    }

    fun isJoined(allFlag: Int): Boolean {
        if (allFlag < 0) return false
        return (allFlag and NetworkStatus.JOINED) == NetworkStatus.JOINED
    }

    fun isGroupFriend(allFlag: Int): Boolean {
        if (allFlag < 0) return false
        return (allFlag and NetworkStatus.GROUP_FRIEND) == NetworkStatus.GROUP_FRIEND
    }

    fun isGroupOwner(allFlag: Int): Boolean {
        if (allFlag < 0) return false
        return (allFlag and NetworkStatus.GROUP_OWNER) == NetworkStatus.GROUP_OWNER
    }

    fun isContact(networkStatus: Int?): Boolean {
        networkStatus ?: return false
        if (networkStatus < 0) return false
        return (networkStatus and NetworkStatus.CONTACT) == NetworkStatus.CONTACT
    }

    fun isNewContacts(networkStatus: Int?, checkNightMode: Boolean = false): Boolean {
        networkStatus ?: return false
        if (networkStatus < 0) return false
        // With checkNightMode true, the answer is false whenever night mode is not set, whatever
        // the bits say; the default of false skips this gate.
        if (checkNightMode && !WmApp.isNightModeSet) return false
        return (networkStatus and NetworkStatus.NEW_CONTACTS) == NetworkStatus.NEW_CONTACTS
    }

    fun isFollowing(networkStatus: Int?, checkNightMode: Boolean = false): Boolean {
        networkStatus ?: return false
        if (networkStatus < 0) return false
        if (checkNightMode && !WmApp.isNightModeSet) return false
        return (networkStatus and NetworkStatus.FOLLOWING) == NetworkStatus.FOLLOWING
    }

    /** Connected: the other side accepted (the new-contacts bit). */
    fun isRelationMatch(networkStatus: Int?): Boolean = isNewContacts(networkStatus)

    /** The relation has ended: removed, left or dissolved. */
    fun isRelationNotMatch(networkStatus: Int?): Boolean =
        networkStatus != null && (isRemoved(networkStatus) || isLeft(networkStatus) || isDissolved(networkStatus))

    // AppConstants

    fun isFlagGMatch(flag: Int?): Boolean =
        flag == AppConstants.FLAG_G

    /**
     * This is an exact equality, not a bit test: FLAG_K combined with any other bit gives false,
     * and so does null.
     */
    fun isFlagKMatch(flag: Int?): Boolean =
        flag == AppConstants.FLAG_K

    fun isSpecialContact(uid: Int?): Boolean {
        uid ?: return false
        return if (uid == AppConstants.SPECIAL_CONTACT) {
            true
        } else {
            // Only the fixed special uid counts as a special contact.
            false
        }
    }

    /** A peer id of someone else's contact record: above the own (0) and anonymous (-2) ids. */
    fun isContactPeer(peerId: Int?): Boolean = peerId != null && peerId > AppConstants.SELF_PEER_ID

    fun isCurrentUser(uid: String?): Boolean {
        // Null and empty uids are rejected before the comparison with LoginRepository.uid, which
        // is read at the time of the call.
        if (uid.isNullOrEmpty()) return false
        return uid == LoginRepository.uid
    }

    /**
     * Determines whether a contact should be treated as a stranger.
     * A contact is a stranger if it has no relationship flags set
     * (not a new contact, not following, not a contact),
     * or if it has a negative network status value,
     * or if checkNightMode is true and night mode is not set.
     */
    fun isStranger(networkStatus: Int?, checkNightMode: Boolean = false): Boolean {
        networkStatus ?: return true
        if (checkNightMode && !WmApp.isNightModeSet) return true
        if (networkStatus < 0) return true
        // The inner checks run without checkNightMode, so past the gate above only the bits
        // decide; a status with only GROUP_FRIEND set still counts as a stranger.
        return !isNewContacts(networkStatus) &&
                !isFollowing(networkStatus) &&
                !isContact(networkStatus)
    }

    fun hasUnreadCount(contact: Contact?): Boolean {
        contact ?: return false
        // A missing groupSize counts as 0, so the result is true only when groupSize is 1 or more.
        return (contact.groupSize ?: 0) > 0
    }

    fun isPositive(value: Int?) = value != null && value > 0

    fun setTextWithCount(count: Int?, textView: TextView, original: String) {
        // Only a positive count rewrites the text; for null, zero or a negative count the TextView
        // keeps its current text. For example, "Team" with 3 gives "Team(3)".
        if (count != null && isPositive(count) && count > 0) textView.text = "$original($count)"
    }

    fun applyEllipsize(position: Int = -1, value: Int?, textview: TextView) {
        // For example, a value of 4 gives MIDDLE, while 0, -1 and null give END.
        if (isPositive(value)) {
            textview.ellipsize = TextUtils.TruncateAt.MIDDLE
        } else {
            textview.ellipsize = TextUtils.TruncateAt.END
        }
    }

    fun resolveLocation(profileLocation: Int?, profileLocal: String?): String {
        // A non-empty local text wins. Otherwise the id is looked up, an empty result falls back
        // to the UNSET_BUTTON string, and a non-empty result is fetched a second time to return
        // it.
        if (!profileLocal.isNullOrEmpty()) return profileLocal
        return if (ProfileRepository.getLocationById(profileLocation).isEmpty()) {
            getStringOrEmpty(StringResourceIds.UNSET_BUTTON)
        } else {
            ProfileRepository.getLocationById(profileLocation)
        }
    }

    fun getContactLocation(contact: Contact?): String {
        // There is no unset fallback here, so an empty lookup is returned as is. The !! cannot
        // fail because that branch runs only when locationLocal is non-empty, which needs a
        // non-null contact.
        return if (contact?.locationLocal.isNullOrEmpty()) {
            ProfileRepository.getLocationById(contact?.location)
        } else {
            contact?.locationLocal!!
        }
    }

    fun getProfileLocation(profile: ProfileData?): String {
        // This follows the same rule as getContactLocation, applied to a ProfileData.
        return if (profile?.locationLocal.isNullOrEmpty()) {
            ProfileRepository.getLocationById(profile?.location)
        } else {
            profile?.locationLocal!!
        }
    }

    @JvmStatic
    fun getContactDisplayName(contact: Contact?): String {
        contact ?: return ""
        // A non-empty displayName wins; otherwise name is used, and a null name gives an empty
        // string.
        val name = if (contact.displayName.isNullOrEmpty()) contact.name ?: "" else contact.displayName ?: ""
        // Every backslash followed by a quote becomes a bare quote, undoing escaping in the stored
        // name.
        return name.replace("\\\"", "\"")
    }

    /** The same name, asked of the contact itself. */
    @JvmName("getContactDisplayNameOf")
    fun Contact?.getContactDisplayName(): String = getContactDisplayName(this)

    fun pickUnescapedName(backupName: String?, local: String?): String {
        // A non-empty local wins, then backupName, then an empty string; quotes are unescaped in
        // the same way as getContactDisplayName.
        val chosen = if (local.isNullOrEmpty()) (backupName ?: "") else local
        return chosen.replace("\\\"", "\"")
    }

    fun splitIntoTwoLines(input: String?): String {
        if (input.isNullOrEmpty()) return ""
        // The first line gets length / 2 characters, rounded down, so an odd length puts the extra
        // character on the second line; "abcde" gives "ab" and "cde".
        return input.slice(0 until input.length / 2) + "\n" + input.slice(input.length / 2 until input.length)
    }

    fun splitIntoTwoRows(input: String?): String {
        if (input.isNullOrEmpty()) return ""
        // This is the same split as splitIntoTwoLines, and formatAddress calls this one.
        return input.slice(0 until input.length / 2) + "\n" + input.slice(input.length / 2 until input.length)
    }

    // combined

    fun getMemberStatusText(network_status: Int): String {
        // Ended states are checked first, so a status carrying both GROUP_OWNER and LEFT reads as
        // LEAVE; a status with none of these bits also falls through to LEAVE.
        return if (isRemoved(network_status) || isDissolved(network_status) || isLeft(network_status)) {
            getStringOrEmpty(StringResourceIds.LEAVE)
        } else if (isGroupOwner(network_status)) {
            getStringOrEmpty(StringResourceIds.GROUP_OWNER)
        } else if (isJoined(network_status)) {
            getStringOrEmpty(StringResourceIds.JOINED)
        } else {
            getStringOrEmpty(StringResourceIds.LEAVE)
        }
    }

    fun getRelationshipText(networkStatus: Int, checkNightMode: Boolean = false): String {
        // With checkNightMode set and night mode off, the bits are never read and every status
        // reads as a stranger.
        if (checkNightMode && !WmApp.isNightModeSet)
            return getStringOrEmpty(StringResourceIds.RELATIONSHIP_TEXT_STRANGER)

        // Branch order decides the label when several bits are set: CONTACT beats NEW_CONTACTS,
        // which beats FOLLOWING, and GROUP_FRIEND on its own comes last. A negative status fails
        // every check and gets the stranger text.
        return when {
            isContact(networkStatus) ->
                getStringOrEmpty(StringResourceIds.RELATIONSHIP_TEXT_CONTACT)

            isNewContacts(networkStatus) -> {
                // GROUP_FRIEND only appends a second label after ", "; NEW_CONTACTS plus
                // GROUP_FRIEND gives the accepted text, a comma, then the group-friends text.
                if (isGroupFriend(networkStatus)) {
                    getStringOrEmpty(StringResourceIds.NEW_CONTACTS_ACCEPTED) + ", " +
                            getStringOrEmpty(StringResourceIds.GROUP_FRIENDS)
                } else {
                    getStringOrEmpty(StringResourceIds.NEW_CONTACTS_ACCEPTED)
                }
            }

            isFollowing(networkStatus) -> {
                // A following status shows the same RELATIONSHIP_TEXT_CONTACT label as a full
                // contact.
                if (isGroupFriend(networkStatus)) {
                    getStringOrEmpty(StringResourceIds.RELATIONSHIP_TEXT_CONTACT) + ", " +
                            getStringOrEmpty(StringResourceIds.GROUP_FRIENDS)
                } else {
                    getStringOrEmpty(StringResourceIds.RELATIONSHIP_TEXT_CONTACT)
                }
            }

            isGroupFriend(networkStatus) ->
                getStringOrEmpty(StringResourceIds.GROUP_FRIENDS)

            else ->
                getStringOrEmpty(StringResourceIds.RELATIONSHIP_TEXT_STRANGER)
        }
    }
}

/**
 * This is the plain-function form of RelationUtils.getContactDisplayName and gives the same
 * result.
 */
fun getContactName(contact: Contact?): String = RelationUtils.getContactDisplayName(contact)

/**
 * An extension on Contact? compiles to a static method that takes a Contact, which would clash
 * with getContactName(Contact) above, so the JVM name differs.
 */
@JvmName("getContactNameOf")
fun Contact?.getContactName(): String = RelationUtils.getContactDisplayName(this)

/** [displayName] when set, else [name]. */
fun getContactName(name: String?, displayName: String?): String = RelationUtils.pickUnescapedName(name, displayName)

fun displayName(contact: Contact?): String = RelationUtils.getContactDisplayName(contact)

/**
 * The JVM name is changed for the same clash with displayName(Contact) above.
 */
@JvmName("displayNameOf")
fun Contact?.displayName(): String = RelationUtils.getContactDisplayName(this)

/** A contact with members is a group. */
fun isGroup(contact: Contact?): Boolean = RelationUtils.hasUnreadCount(contact)

/**
 * This is true only when groupSize is 1 or more, through hasUnreadCount.
 */
@JvmName("isGroupOf")
fun Contact?.isGroup(): Boolean = RelationUtils.hasUnreadCount(this)

/**
 * A property named isGroup would get a getter compiled as isGroup(Contact), which clashes with the
 * functions above, so the getter is named getGroupOf.
 */
val Contact?.isGroup: Boolean @JvmName("getGroupOf") get() = isGroup()

/** Connected: a contact (a request accepted by either side) or an accepted new contact. */
fun isConnected(relationship: Int?): Boolean = RelationUtils.isContact(relationship) || RelationUtils.isNewContacts(relationship)

/**
 * The JVM name avoids a clash with isConnected(Integer); a null or negative relationship is not
 * connected.
 */
@JvmName("isConnectedOf")
fun Int?.isConnected(): Boolean = isConnected(this)

/** A request of ours still waits: the following bit of the relationship. */
fun isPending(relationship: Int?): Boolean = RelationUtils.isFollowing(relationship)

/**
 * Null gives false before the call, since isLeft takes a non-null Int.
 */
fun Int?.isGroupLeft(): Boolean = this != null && RelationUtils.isLeft(this)

/**
 * The property getter and the function would both compile to isGroupLeft(Integer), so the getter
 * is renamed; the same holds for the properties below.
 */
val Int?.isGroupLeft: Boolean @JvmName("getGroupLeft") get() = isGroupLeft()

fun Int?.isGroupDropped(): Boolean = this != null && RelationUtils.isRemoved(this)

val Int?.isGroupDropped: Boolean @JvmName("getGroupDropped") get() = isGroupDropped()

fun Int?.isGroupDismissed(): Boolean = this != null && RelationUtils.isDissolved(this)

val Int?.isGroupDismissed: Boolean @JvmName("getGroupDismissed") get() = isGroupDismissed()

/** Known only through a group: just the public data is shared. */
fun Int?.isPublicDataShared(): Boolean = this != null && RelationUtils.isGroupFriend(this)

val Int?.isPublicDataShared: Boolean @JvmName("getPublicDataShared") get() = isPublicDataShared()

/** Joined the group or community. */
fun Int?.isGroupRelation(): Boolean = this != null && RelationUtils.isJoined(this)

/**
 * A null relationship is passed on as -1, and groupSize alone picks the ellipsis mode.
 */
fun ellipsizeGroupName(relationship: Int? = -1, groupSize: Int?, textView: TextView) =
    RelationUtils.applyEllipsize(relationship ?: -1, groupSize, textView)

/**
 * groupSize is the count appended in parentheses after name.
 */
fun appendGroupSize(groupSize: Int?, textView: TextView, name: String) =
    RelationUtils.setTextWithCount(groupSize, textView, name)

/**
 * The result is never null; a null contact gives an empty string.
 */
fun Contact?.getDisplayName(): String = RelationUtils.getContactDisplayName(this)

/**
 * This compares an Int? for equality, so null never matches.
 */
fun isSystemPeer(peerId: Int?): Boolean = peerId == AppConstants.SYSTEM_PEER_ID

fun isServicePeer(peerId: Int?): Boolean = peerId == AppConstants.SERVICE_PEER_ID

/**
 * The result is false for a null contact, and for an isBlocked that is false or null.
 */
fun isContactBlocked(contact: Contact?): Boolean = contact?.isBlocked == true

/** Someone known whom the group pickers list: connected, or a relation that has not ended. */
fun canAddToGroup(relationship: Int?): Boolean = !RelationUtils.isStranger(relationship) &&
        (RelationUtils.isRelationMatch(relationship) || !RelationUtils.isRelationNotMatch(relationship))

/** The relation has ended (removed, left or dissolved); the chat with it stays. */
fun isRestrictedRelation(relationship: Int?): Boolean = RelationUtils.isRelationNotMatch(relationship)

/** Owned by the account: a group it runs. */
fun isManagedRelation(relationship: Int?): Boolean = relationship != null && RelationUtils.isGroupOwner(relationship)

/** The relation has ended (removed, left or dissolved). */
fun Int?.isRelationFlagged(): Boolean = RelationUtils.isRelationNotMatch(this)

/** Joined the group. */
fun isRelationActive(relationship: Int?): Boolean = relationship.isGroupRelation()

/** A request of ours still waits. */
fun isRelationPending(relationship: Int?): Boolean = isPending(relationship)

/** Removed from the group, left it, or it was dissolved: nobody can be invited through it. */
fun isRelationBlocked(relationship: Int?): Boolean = RelationUtils.isRelationNotMatch(relationship)

/** The profile's flag takes no requests by id or link, so only a message can reach it. */
fun isContactFlag(flag: Int?, maskValue: Int): Boolean = !RelationUtils.isFlagEMatch(flag, maskValue)

/** An address or uid in two rows. */
fun String.formatAddress(): String = RelationUtils.splitIntoTwoRows(this)
