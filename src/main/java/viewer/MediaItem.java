package viewer;

/**
 * Model for viewer data must be implemented in order to operate with the viewer.
 */
public interface MediaItem {
  /**
   * The viewer requires only an id and an item type from each item.
   */
  long id();

  int itemType();
}
