/*
 * A checked exception that prints its own stack trace as soon as it is built.
 */
package rcf.core;

public class RCFException extends Exception {

	private static final long serialVersionUID = 1L;

	public RCFException(String message) {
		super(message);
		printStackTrace();
	}

	@Override
	public void printStackTrace() {
		super.printStackTrace();
	}
	
}
