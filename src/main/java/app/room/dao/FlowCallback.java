/*
 * Adds to the show/hide item callback a flow of user-with-connections data and a user entity
 * lookup, both keyed by jid.
 */
package app.room.dao;

import com.jalberio.im.component.db.entity.UserEntity;
import com.jalberio.im.component.db.entity.UserWithConnList;

import kotlinx.coroutines.flow.Flow;

public interface FlowCallback extends ItemCallback {

    public Flow<UserWithConnList> observeState(String jid);

    public UserEntity createStream(String jid);
}
