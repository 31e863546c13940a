/*
 * Runs LazyProvider, LazySetProvider and EventBus once each and prints what they give. The lazy
 * delegate counts its calls. The set provider gets a third provider after its first view is taken.
 * The bus holds two posts until drainPending, then delivers a later post at once, all through a
 * printing executor.
 */
package app.core;

import events.Event;
import events.Subscriber;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import providers.Provider;

/** Uses LazyProvider, LazySetProvider and EventBus as a caller would, printing what it gets. */
public class CoreExample {
  static class Login extends Event {
    final String user;

    Login(String user) {
      this.user = user;
    }

    @Override public String toString() {
      return "Login(" + user + ")";
    }
  }

  static class Logout extends Event {
    @Override public String toString() {
      return "Logout";
    }
  }

  public static void main(String[] args) {
    AtomicInteger delegateCalls = new AtomicInteger();
    // The delegate raises the counter on each call. As ProvidersTest expects, both gets print
    // value #1 and the count prints 1.
    LazyProvider<String> lazy = new LazyProvider<>(() -> "value #" + delegateCalls.incrementAndGet());
    System.out.println("LazyProvider: " + lazy.get() + ", " + lazy.get() + "; delegate calls: " + delegateCalls.get());

    Provider<String> red = () -> "red";
    Provider<String> green = () -> "green";
    LazySetProvider<String> colours = LazySetProvider.fromCollection(Set.of(red, green));
    Set<String> view = colours.get();
    System.out.println("LazySetProvider: " + view);
    colours.addProvider(() -> "blue");
    // The first view is the same live set, so it shows blue too. Set.of fixes no order, so the
    // colours may print in any order.
    System.out.println("LazySetProvider after adding blue: " + colours.get() + " (first view: " + view + ")");

    // Prints a prefix, then runs the task on the calling thread, so each delivery made through it
    // is marked.
    Executor executor = task -> {
      System.out.print("[executor] ");
      task.run();
    };
    EventBus bus = new EventBus(executor);
    Subscriber<Login> audit = event -> System.out.println("audit got " + event);
    Subscriber<Login> greeter = event -> System.out.println("greeter got " + event);
    Subscriber<Logout> session = event -> System.out.println("session got " + event);
    bus.register(Login.class, audit);
    bus.register(Login.class, greeter);
    bus.register(Logout.class, session);
    bus.post(new Login("ada"));
    bus.post(new Logout());
    System.out.println("EventBus: two events posted before the drain; draining");
    // Both held posts are delivered here, Login before Logout.
    bus.drainPending();
    System.out.println("EventBus: posting after the drain");
    bus.post(new Login("grace"));
  }
}
