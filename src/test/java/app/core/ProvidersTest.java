/*
 * Checks LazyProvider and LazySetProvider through delegates that record each call in calls. The
 * tests pin how often delegates run: once for a lazy value even when it is null, and not until the
 * first get for a set. A provider added later is resolved at once into the view already handed
 * out. A concurrent first get blocks until the set is filled.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import org.junit.Test;
import providers.Provider;

public class ProvidersTest {
  private final List<String> calls = new ArrayList<>();

  private Provider<String> counting(String value) {
    return () -> {
      calls.add(value);
      return value;
    };
  }

  @Test
  public void lazyProviderCallsItsDelegateOnceAndKeepsNull() {
    // The delegate returns null. The provider must keep that null as the result rather than treat
    // it as not yet computed, or the second get would make the size 2.
    LazyProvider<String> provider = new LazyProvider<>(counting(null));
    assertNull(provider.get());
    assertNull(provider.get());
    assertEquals(1, calls.size());
  }

  @Test
  public void lazySetProviderResolvesOnFirstGetAndLateProvidersAtOnce() {
    LazySetProvider<String> provider = LazySetProvider.fromCollection(Set.of(counting("a"), counting("b")));
    assertEquals(List.of(), calls);
    Set<String> view = provider.get();
    assertEquals(Set.of("a", "b"), view);
    // Right after addProvider, calls is 3 and the earlier view already holds c, so late providers
    // are resolved eagerly into the same live set. Reading the view again adds no call.
    provider.addProvider(counting("c"));
    assertEquals(3, calls.size());
    assertEquals(Set.of("a", "b", "c"), view);
    assertEquals(3, calls.size());
  }

  @Test
  public void aSecondFirstGetWaitsUntilTheSetIsFilled() throws Exception {
    CountDownLatch resolving = new CountDownLatch(1);
    CountDownLatch release = new CountDownLatch(1);
    LazySetProvider<String> provider = LazySetProvider.fromCollection(Set.of(() -> {
      resolving.countDown();
      try {
        release.await();
      } catch (InterruptedException e) {
        throw new IllegalStateException(e);
      }
      return "a";
    }));
    Thread first = new Thread(provider::get);
    first.start();
    // From here the first thread is inside the delegate, holding up the first get until release.
    resolving.await();
    List<Set<String>> seen = new ArrayList<>();
    // Set.copyOf snapshots what the second get returned at that moment, since the returned set is
    // live.
    Thread second = new Thread(() -> seen.add(Set.copyOf(provider.get())));
    second.start();
    // Waits until the second get is blocked on a monitor. If it ended instead, it returned before
    // the set was filled and the final assertion fails.
    while (second.getState() != Thread.State.BLOCKED && second.getState() != Thread.State.TERMINATED) {
      Thread.sleep(5);
    }
    release.countDown();
    first.join();
    second.join();
    assertEquals(List.of(Set.of("a")), seen);
  }
}
