package events;

/**
 * Publishes events to the subscribers of their type.
 */
public interface EventPublisher {
  void post(Event event);
}
