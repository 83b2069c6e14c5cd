package rcf.ast;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jface.text.Position;

/**
 * Finds the innermost method or field fragment whose source range holds the position's offset.
 */
public class PartVisitor extends ASTVisitor {

	private Position position = null;
	private ASTNode node = null;

	public PartVisitor(Position position) {
		this.position = position;
	}

	public boolean visit(MethodDeclaration methodDeclaration) {
		return check(methodDeclaration);
	}

	public boolean visit(VariableDeclarationFragment fragment) {
		return check(fragment);
	}

	/**
	 * Nodes are visited outside in, so the last one holding the offset is the innermost.
	 */
	private boolean check(ASTNode astNode) {
		int offset = position.getOffset();
		if (offset < astNode.getStartPosition() || offset >= astNode.getStartPosition() + astNode.getLength())
			return false;
		node = astNode;
		return true;
	}

	/**
	 * Null when no node holds the offset or the position was deleted with its text.
	 */
	public ASTNode getNode() {
		if (position.isDeleted())
			return null;
		return node;
	}
}
