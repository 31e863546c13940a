package app.core;

import events.Event;
import events.EventPublisher;
import events.EventRegistry;
import events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * Dispatches posted events to the subscribers registered for their type, each on its executor.
 * Events posted before {@link #drainPending()} runs are queued.
 */
class EventBus implements EventRegistry, EventPublisher {

  private final Executor defaultExecutor;
  private final Map<Class<?>, Map<Subscriber<?>, Executor>> handlersByEventType;
  private Queue<Event> pendingEvents;

  EventBus(Executor defaultExecutor) {
    handlersByEventType = new HashMap<>();
    pendingEvents = new ArrayDeque<>();
    this.defaultExecutor = defaultExecutor;
  }

  /**
   * The raw cast lets one call reach subscribers of any event type; the subscriber's type
   * parameter is not checked here.
   */
  @SuppressWarnings("unchecked")
  public static void dispatch(Map.Entry<Subscriber<?>, Executor> entry, Event event) {
    ((Subscriber) entry.getKey()).handle(event);
  }

  private synchronized Set<Map.Entry<Subscriber<?>, Executor>> subscribersFor(Event event) {
    Map<Subscriber<?>, Executor> handlers = handlersByEventType.get(event.getClass());
    return handlers == null ? Collections.emptySet() : handlers.entrySet();
  }

  /**
   * Handlers registered this way run on the executor given to the constructor.
   */
  @Override public void register(Class<? extends Event> type, Subscriber<?> handler) {
    subscribe(type, defaultExecutor, handler);
  }

  void drainPending() {
    Collection<Event> oldQueue;
    // The queue is detached under the lock but replayed outside it, so no subscriber executor is
    // called while this bus is locked.
    synchronized (this) {
      oldQueue = pendingEvents;
      if (oldQueue != null) {
        pendingEvents = null; // From now on, post dispatches directly.
      }
    }
    // A second call finds the queue already null and does nothing.
    if (oldQueue != null) {
      for (Event evt : oldQueue) {
        // The queue is now null, so each replayed event dispatches directly.
        post(evt);
      }
    }
  }

  public void post(Event evt) {
    Preconditions.checkNotNull(evt);
    synchronized (this) {
      Queue<Event> queue = pendingEvents;
      if (queue != null) {
        queue.add(evt);
        return;
      }
    }

    // Dispatch happens outside the lock; each subscriber runs on the executor it registered with.
    for (Map.Entry<Subscriber<?>, Executor> pair : subscribersFor(evt)) {
      pair.getValue().execute(new EventDispatchTask(pair, evt));
    }
  }

  /**
   * Subscribe to an {@code Event} type.
   * @param eventClass the event type to listen to.
   * @param executor the executor on which the handler is run.
   * @param handler the handler to process the event.
   */
  public synchronized void subscribe(
      Class<? extends Event> eventClass,
      Executor executor,
      Subscriber<?> handler) {
    Preconditions.checkNotNull(eventClass);
    Preconditions.checkNotNull(handler);
    Preconditions.checkNotNull(executor);

    // Registering the same handler again for a type replaces its executor rather than adding a
    // second entry.
    if (!handlersByEventType.containsKey(eventClass)) {
      handlersByEventType.put(eventClass, new ConcurrentHashMap<>());
    }

    Map<Subscriber<?>, Executor> handlersByType = handlersByEventType.get(eventClass);
    handlersByType.put(handler, executor);
  }
}
