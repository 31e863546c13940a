package app.core;

/**
 * Argument checks.
 */
public final class Preconditions {
  private Preconditions() {}

  /** Throws NullPointerException when {@code reference} is null, else returns it. */
  public static <T> T checkNotNull(T reference) {
    if (reference == null) {
      throw new NullPointerException();
    }
    return reference;
  }
}
