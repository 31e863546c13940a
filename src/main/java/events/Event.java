package events;

/**
 * Base of every event type; subscribers are keyed by the event's class.
 */
public abstract class Event {
}
