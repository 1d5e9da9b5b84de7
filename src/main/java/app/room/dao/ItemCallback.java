/*
 * Callback pair that receives an arbitrary item object when it is shown or hidden.
 */
package app.room.dao;

public interface ItemCallback {
    void onShow(Object item);

    void onHide(Object item);
}
