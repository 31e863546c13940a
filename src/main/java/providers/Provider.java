package providers;

/**
 * Supplies an instance of {@code T}.
 */
public interface Provider<T> {
  T get();
}
