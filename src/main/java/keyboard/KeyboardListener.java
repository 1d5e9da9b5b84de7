/*
 * Receives the keyboard open state and the measured height change.
 */
package keyboard;

/**
 * 键盘监听
 */
public interface KeyboardListener {
  void update(boolean isOpen, int height);
}
