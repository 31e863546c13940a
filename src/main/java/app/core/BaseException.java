package app.core;

/**
 * Base of this library's exceptions.
 */
public class BaseException extends Exception {
	public BaseException(String msg) {
		super(msg);
	}
}
