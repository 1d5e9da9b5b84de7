/*
 * Declares an empty singleton object with no members or state.
 */
package com.jalberio.im.component.invite.repo

object InviteRepository
