package events;

/**
 * Handles the events of one type.
 */
public interface Subscriber<T extends Event> {
  void handle(T event);
}
