/*
 * Extends the show/hide callback with a lookup of a connection entity by index and jid.
 */
package app.room.dao;

import com.jalberio.im.component.db.entity.ConnectionEntity;

public interface ItemCallbackProvider extends ItemCallback {

    public ConnectionEntity createViewer(int index, String jid);
}
