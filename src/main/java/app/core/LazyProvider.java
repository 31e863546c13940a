package app.core;

import providers.Provider;

/**
 * A {@link Provider} implementation that only calls its delegate's {@link Provider#get()} once on
 * the first call to {@link #get()}. The delegate will be released to be garbage collected after the
 * first call to {@link #get()}.
 *
 * @param <T> the type of object that this {@code LazyProvider} returns
 */
public class LazyProvider<T> implements Provider<T> {

  private static final Object UNINITIALIZED = new Object();

  private volatile Provider<T> provider;
  /**
   * A private sentinel marks "not yet computed", so a delegate that returns null is cached too.
   */
  private volatile Object value = UNINITIALIZED;

  public LazyProvider(Provider<T> provider) {
    this.provider = provider;
  }

  @SuppressWarnings("unchecked")
  @Override public T get() {
    // Double-checked: both fields are volatile, so the unlocked read sees a fully published value.
    if (value == UNINITIALIZED) {
      synchronized (this) {
        if (value == UNINITIALIZED) {
          value = provider.get();
          provider = null; // Release delegated object for garbage collection.
        }
      }
    }
    return (T) value;
  }
}
