package rcf.core;

import org.eclipse.jface.text.Position;

/**
 * A change message and the document position it was recorded at.
 */
public class RCFChange {
	private String message = "";
	private Position position = null;

	public RCFChange() {
	}

	public RCFChange(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Position getPosition() {
		return position;
	}

	public void setPosition(Position position) {
		this.position = position;
	}
}
