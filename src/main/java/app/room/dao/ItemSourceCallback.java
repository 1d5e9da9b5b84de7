package app.room.dao;

import com.jalberio.im.component.db.entity.SpaceEntity;

public interface ItemSourceCallback extends ItemCallback {

    /**
     * Returns the SpaceEntity for the given position.
     */
    SpaceEntity getSource(int position);
}
