package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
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
    provider.addProvider(counting("c"));
    assertEquals(3, calls.size());
    assertEquals(Set.of("a", "b", "c"), view);
    assertEquals(3, calls.size());
  }
}
