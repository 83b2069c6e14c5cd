/*
 * Maps key names to AST nodes, keeping insertion order.
 */
package rcf.core;

import java.util.LinkedHashMap;

import org.eclipse.jdt.core.dom.ASTNode;

public class RCFNodes extends LinkedHashMap<String, ASTNode>{
	private static final long serialVersionUID = 1L;
	public RCFNodes() {
	}
}
