package app.room.dao;

import entity.UserEntity;

import kotlinx.coroutines.flow.c_2;

/**
 * Both lookups are keyed by the same jid string.
 */
public interface FlowCallback extends ItemCallback {

    public c_2 observeState(String jid);

    public UserEntity createStream(String jid);
}
