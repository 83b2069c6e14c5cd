package rcf.core;

import java.io.Serializable;

/**
 * Serialisable form of a document position: its offset and length.
 */
public class S_Position implements Serializable {
	private static final long serialVersionUID = 1L;
	private int offset = 0;
	private int length = 0;

	public S_Position(int offset, int length) {
		this.offset = offset;
		this.length = length;
	}

	public int getOffset() {
		return offset;
	}

	public int getLength() {
		return length;
	}
}
