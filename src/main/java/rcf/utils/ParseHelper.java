package rcf.utils;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.CompilationUnit;

import rcf.ast.MainVisitor;
import rcf.core.RCFFile;
import rcf.core.RCFNodes;

public class ParseHelper {

	/**
	 * parse java file
	 *
	 * @param unit ICompilationUnit
	 * @return CompilationUnit
	 */
	public static CompilationUnit parse(ICompilationUnit unit) {
		// JLS3 makes the parser use the Java 5 language rules.
		ASTParser parser = ASTParser.newParser(AST.JLS3);
		parser.setKind(ASTParser.K_COMPILATION_UNIT);
		parser.setSource(unit);

		// The cast holds because the kind is K_COMPILATION_UNIT. The null argument means no
		// progress monitor is used.
		return (CompilationUnit) parser.createAST(null);
	}

	/**
	 * parse java file
	 *
	 * @param unit char[]
	 * @return CompilationUnit
	 */
	public static CompilationUnit parse(char[] unit) {
		ASTParser parser = ASTParser.newParser(AST.JLS3);
		parser.setKind(ASTParser.K_COMPILATION_UNIT);
		parser.setSource(unit);
		// Unlike the ICompilationUnit overload, this one asks for bindings to be resolved.
		parser.setResolveBindings(true);

		return (CompilationUnit) parser.createAST(null);
	}

	public static void calculateRelationships(RCFFile file) {
		// A null file does nothing.
		if (file == null) return;
		// Create an ICompilationUnit for the file
		ICompilationUnit unit = JavaCore.createCompilationUnitFrom(file
				.getFile());

		// Main AST Visitor that traverses the file
		MainVisitor visitor = new MainVisitor();

		// Parse the file, and visit it using the Main Visitor
		CompilationUnit cu = parse(unit);
            
		// The visitor collects nodes, relationships and object vars while it traverses, so it must
		// run before any of them is read.
		cu.accept(visitor);

		// Initialise the key nodes using an RCFNodes object that has collated
		// the key nodes while traversing the java file
		RCFNodes nodes = visitor.getNodes();
		file.setKeyNodes(nodes);
                
                file.setRelationships(visitor.getRelationships());
                file.setObjectVars(visitor.getObjectVars());
	}
}
