/*
 * Checks EventBus delivery with a shared log. Executors log their name and run the task inline,
 * and handlers log name:EventClass. Entries therefore show in exact call order whether each
 * delivery went through an executor and which one.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import events.Event;
import events.Subscriber;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import org.junit.Test;

public class EventBusTest {
  static class Ping extends Event {}

  static class Pong extends Event {}

  private final List<String> log = new ArrayList<>();

  private Executor executor(String name) {
    return task -> {
      log.add(name);
      task.run();
    };
  }

  private Subscriber<Event> handler(String name) {
    return event -> log.add(name + ":" + event.getClass().getSimpleName());
  }

  @Test
  public void postedEventsReachTheHandlersOfTheirClassAfterTheDrainInOrder() {
    EventBus bus = new EventBus(executor("default"));
    bus.register(Ping.class, handler("a"));
    bus.register(Pong.class, handler("b"));
    bus.post(new Pong());
    bus.post(new Ping());
    assertEquals(List.of(), log);
    bus.drainPending();
    // Delivery happens only at the drain, in post order. Each handler call goes through the
    // executor once: Pong to b, then Ping to a.
    assertEquals(List.of("default", "b:Pong", "default", "a:Ping"), log);
    log.clear();
    bus.post(new Ping());
    // After the drain, a post is delivered at once, with no further drain.
    assertEquals(List.of("default", "a:Ping"), log);
  }

  @Test
  public void subscribingAgainReplacesTheExecutor() {
    EventBus bus = new EventBus(executor("default"));
    Subscriber<Event> handler = handler("a");
    bus.register(Ping.class, handler);
    // Subscribing the same handler again replaces its executor rather than adding a second
    // delivery. That is why the log holds a single other entry and a single handler entry.
    bus.subscribe(Ping.class, executor("other"), handler);
    bus.drainPending();
    bus.post(new Ping());
    assertEquals(List.of("other", "a:Ping"), log);
  }

  @Test
  public void nullArgumentsAreRefused() {
    EventBus bus = new EventBus(executor("default"));
    assertThrows(NullPointerException.class, () -> bus.post(null));
    assertThrows(NullPointerException.class, () -> bus.register(null, handler("a")));
    assertThrows(NullPointerException.class, () -> bus.register(Ping.class, null));
    // A null executor is refused as well as a null type, handler or event.
    assertThrows(NullPointerException.class, () -> bus.subscribe(Ping.class, null, handler("a")));
  }
}
