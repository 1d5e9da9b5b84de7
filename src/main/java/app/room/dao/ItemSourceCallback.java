package app.room.dao;

import entity.ChatSession2;

public interface ItemSourceCallback extends ItemCallback {

    /**
     * Returns the ChatSession2 for the given position.
     */
    ChatSession2 getSource(int position);
}
