/*
 * Fills a class's RCF record with its object variables by parsing its source with MainVisitor,
 * unless the record is missing or already holds some.
 */
package rcf.track.core;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.dom.CompilationUnit;

import rcf.ast.MainVisitor;
import rcf.core.RCFDBController;
import rcf.core.RCFFile;
import rcf.utils.ParseHelper;

/**
 * Retrieves the object variables/fields related to the class
 * The retrieved fields are stored in the class's RCFFile
 *
 */
public class ObjectVarProcessor {

	/**
	 * Shared by all instances. When a class name is seen a second time, the whole set is emptied
	 * and the call returns without parsing, so the next call for that name is treated as new.
	 */
	private static Set<String> addedVariables=new HashSet<>();
	RCFFile file=null;

	public ObjectVarProcessor(String className) {

		file=RCFDBController.getRCFFileFromClass(className);

		if(file==null)
			return;



		calculateObjectVars(className);
		
		
	}




	private void calculateObjectVars(String className) {
		
		System.out.println("Node:"+className);

		if(addedVariables.contains(className) ) {
			System.out.println(className+" already found"); 
			addedVariables=new HashSet<>();
			return;
		}
		addedVariables.add(className);
		if(file.getObjectVars()!=null&&file.getObjectVars().size()>0) {
			return;
		}

		ICompilationUnit unit = JavaCore.createCompilationUnitFrom(file.getFile()); 
		MainVisitor visitor = new MainVisitor();
		CompilationUnit cu=ParseHelper.parse(unit);
		cu.accept(visitor);
		file.setObjectVars(visitor.getObjectVars());
	}



}
