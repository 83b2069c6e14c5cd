/*
 * A hash map from link names to their text positions in a file.
 */
package rcf.core;

import java.util.HashMap;

import org.eclipse.jface.text.Position;

public class RCFCheckPositions extends HashMap<String, Position>{

	private static final long serialVersionUID = 1L;

	public RCFCheckPositions() {
		super();
	}
	
}
