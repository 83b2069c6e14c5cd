/*
 * A plain bean filled through its setters, with the message empty and the position null until set;
 * keeping serialVersionUID at 1 lets objects stored earlier read back.
 */
package rcf.core;

import java.io.Serializable;

/**
 * Serialisable form of RCFChange.
 */
public class S_RCFChange implements Serializable {
	private static final long serialVersionUID = 1L;
	private String message = "";
	private S_Position position = null;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public S_Position getPosition() {
		return position;
	}

	public void setPosition(S_Position position) {
		this.position = position;
	}
}
