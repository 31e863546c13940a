/*
 * Exception type that carries only a message for setup failures.
 */
package app.core;

public class SetupException extends BaseException {
	public SetupException(String msg) {
		super(msg);
	}
}
