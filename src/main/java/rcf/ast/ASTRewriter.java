/*
 * Keeps one AST node and, on doRewrite, creates an ASTRewrite bound to that node's AST.
 */
package rcf.ast;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.rewrite.ASTRewrite;

public class ASTRewriter {

	private ASTNode astNode = null;

	public ASTRewriter(ASTNode astNode) {
		this.astNode = astNode;
	}

	void doRewrite() {
		ASTRewrite.create(astNode.getAST());
	}

}
