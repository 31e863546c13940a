package events;

/**
 * Registers subscribers for an event type.
 */
public interface EventRegistry {
  void register(Class<? extends Event> type, Subscriber<?> handler);
}
