package app.core;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import providers.Provider;

/**
 * Provides the elements of a set which is built from a set of providers with each set element being
 * created from calling {@link Provider#get()} on one of the set providers.
 *
 * <p>The providers are resolved on the first call to {@link #get()}; providers added after that are
 * resolved right away.
 */
class LazySetProvider<T> implements Provider<Set<T>> {

  private volatile Set<T> resolved = null;
  private volatile Set<Provider<T>> pending = Collections.newSetFromMap(new ConcurrentHashMap<>());

  LazySetProvider(Collection<Provider<T>> providers) {
    pending.addAll(providers);
  }

  static <T> LazySetProvider<T> fromCollection(Collection<Provider<T>> providers) {
    // The cast only checks Set at runtime; a non-Set collection throws ClassCastException.
    Set<Provider<T>> set = (Set<Provider<T>>) providers;
    return new LazySetProvider<>(set);
  }

  /**
   * Runs under the lock and fills the set before it is published as resolved; clearing pending
   * means each queued provider is called once.
   */
  private synchronized void resolvePending(Set<T> set) {
    for (Provider<T> provider : pending) {
      set.add(provider.get());
    }
    pending = null;
  }

  /**
   * Before the first get() providers are queued; afterwards each is called at once.
   */
  synchronized void addProvider(Provider<T> provider) {
    if (resolved == null) {
      pending.add(provider);
    } else {
      resolved.add(provider.get());
    }
  }

  @Override public Set<T> get() {
    // Double-checked: the pending providers are resolved on the first call only.
    if (resolved == null) {
      synchronized(this) {
        if (resolved == null) {
          Set<T> set = Collections.newSetFromMap(new ConcurrentHashMap<>());
          resolvePending(set);
          resolved = set;
        }
      }
    }
    // Callers get a read-only view, which still reflects providers added later.
    return Collections.unmodifiableSet(resolved);
  }
}
