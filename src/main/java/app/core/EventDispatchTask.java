package app.core;

import events.Event;
import events.Subscriber;

import java.util.Map;
import java.util.concurrent.Executor;

/**
 * A Runnable which dispatches to the subscriber of one registry entry.
 */
public final class EventDispatchTask implements Runnable {

  public final Map.Entry<Subscriber<?>, Executor> entry;
  public final Event event;

  public EventDispatchTask(Map.Entry<Subscriber<?>, Executor> entry, Event event) {
    this.entry = entry;
    this.event = event;
  }

  /**
   * Runs on the executor paired with the entry's subscriber and hands off to EventBus.dispatch.
   */
  @Override public final void run() {
    EventBus.dispatch(entry, event);
  }
}
