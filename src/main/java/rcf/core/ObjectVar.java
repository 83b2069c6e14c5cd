package rcf.core;

import java.util.HashSet;
import java.util.Set;

/**
 * A field's name and the type names recorded for it.
 */
public class ObjectVar {
	private String name = null;
	private Set<String> types = new HashSet<String>();

	public ObjectVar(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Set<String> getTypes() {
		return types;
	}

	public void addType(String type) {
		types.add(type);
	}

	public String toString() {
		return name + " " + types;
	}
}
