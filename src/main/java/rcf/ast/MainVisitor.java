package rcf.ast;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.ParameterizedType;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

import rcf.core.ObjectVar;
import rcf.core.RCFDBController;
import rcf.core.RCFException;
import rcf.core.RCFNodes;
import rcf.track.core.ObjectVarProcessor;

/**
 * Collects method and field declarations by key, the field names each method body uses, and the
 * method names each body calls.
 */
public class MainVisitor extends ASTVisitor{

	public MainVisitor(){	}
	
	private Map<String, Set<String>> relationships = new HashMap<String, Set<String>>();
	private Map<String, Set<String>> methodCalls = new HashMap<String, Set<String>>();
	private Map<String, String> variablesTypes = new HashMap<String, String>();
	private Set<ObjectVar> objectVars = new HashSet<ObjectVar>();
	private int variableCount = 0;
	/**
	 * Share of all fields at or above which a method is dropped from relationships (see
	 * getRelationships).
	 */
	public static double CONST_FACT = 0.5;
	
	
	/**
	 * With keys, each declaration takes the next key in order instead of its own name, so keys
	 * must follow the file's declaration order.
	 */
	public MainVisitor(Set<String> keys){
		iterator = keys.iterator();
	}

	private RCFNodes map = new RCFNodes();
	private Iterator<String> iterator = null;
	private String currentKey = "";
	private Stack<String> outerKeys = new Stack<String>();
	
	public boolean visit(MethodDeclaration methodDeclaration){
		String key = getKey(methodDeclaration);
		map.put(key, methodDeclaration);
		// An overload shares its name, so it adds to the sets of the earlier one.
		relationships.putIfAbsent(key, new HashSet<String>());
		methodCalls.putIfAbsent(key, new HashSet<String>());
		 // Names and calls met until endVisit are credited to this method.
		 outerKeys.push(currentKey);
		 currentKey = key;
		 return super.visit(methodDeclaration);
	}	
	
	public boolean visit(MethodInvocation methodInvocation){
		Set<String> methods = methodCalls.get(currentKey);
		if(methods != null)
			methods.add(methodInvocation.getName().getIdentifier());
		return super.visit(methodInvocation);
	}
	
	public void endVisit(MethodDeclaration methodDeclaration){
		// Back to the enclosing method, e.g. after a method of an anonymous class; outside method
		// bodies no key has sets, so names in field initializers are credited to no method.
		currentKey = outerKeys.pop();
		super.endVisit(methodDeclaration);
	}
	
	//FieldDeclaration
	public boolean visit(FieldDeclaration fieldDeclaration){
		// Each fragment of a declaration such as "int a, b;" is keyed and counted on its own.
		for(int i=0; i< fieldDeclaration.fragments().size(); i++){
			VariableDeclarationFragment fragment = (VariableDeclarationFragment)fieldDeclaration.fragments().get(i);
			String key =getKey(fragment);
			
			map.put(key, fragment);
			// Count the field variables
			variableCount++;
			
			// Find the Object type variables
			if(!fieldDeclaration.getType().isPrimitiveType()){
				if(fieldDeclaration.getType().isSimpleType()){
					//get ObjectVars
					ASTNode node = fragment.getParent();
					try{
						// Only types matching the class name of a stored file are recorded as
						// object variables.
						if(node instanceof FieldDeclaration)
							if(RCFDBController.isTypeExists(
									((FieldDeclaration)node).getType().toString())){
								new ObjectVarProcessor(
										((FieldDeclaration)node).getType().toString());
								ObjectVar var = new ObjectVar(key);
								var.addType(((FieldDeclaration)node).getType().toString());
								objectVars.add(var);
							}
					}catch(RCFException e){
						e.printStackTrace();
					}
				}
				// Each type argument is recorded without the stored-type check, e.g. List<Foo>
				// records Foo but not List.
				if(fieldDeclaration.getType().isParameterizedType()){
					List<?> types = ((ParameterizedType)fieldDeclaration.getType()).typeArguments();
					for(int j=0; j<types.size(); j++){
						new ObjectVarProcessor(types.get(j).toString());
						ObjectVar var = new ObjectVar(key);
						var.addType(types.get(j).toString());
						objectVars.add(var);
					}
				}
			}
		}
		return super.visit(fieldDeclaration);
	}
	
	//SimpleName
	public boolean visit(SimpleName node){
		try{
			// Every name is kept; getRelationships keeps only fields, once all are visited.
			Set<String> names = relationships.get(currentKey);
			if(names != null )
				names.add(node.getIdentifier());
		}
		catch(RuntimeException e){
			e.printStackTrace();
		}
		return super.visit(node);
	}
	
	/**
	 * True only when the name is a map key bound to a field fragment; lookup is by identifier, so
	 * generated keys match only when they equal the name.
	 */
	private boolean checkbind(String newText){
		ASTNode node = map.get(newText);
		if(node == null) 
			return false;
		
		if(node instanceof VariableDeclarationFragment){
			return true;
		}
		return false;
	}
	
	private void print(String key){}
	
	
	/**
	 * Supplied keys win while any remain; after that the declaration's own name is used, and null
	 * for other node kinds.
	 */
	private String getKey(ASTNode astNode){
		if(iterator != null && iterator.hasNext()){
			return iterator.next();
		} 
		
		if(astNode instanceof MethodDeclaration){
			return ((MethodDeclaration)astNode).getName().getIdentifier();
		}
		
		if(astNode instanceof VariableDeclarationFragment){
			return ((VariableDeclarationFragment)astNode).getName().getIdentifier();
		}
		return null;
	}
	
	
	public RCFNodes getNodes(){
		return map;
	}
	
	public ASTNode getNode(){
		if(map == null || map.isEmpty()){
			return null;
		}
		// RCFNodes keeps insertion order, so this is the first declaration visited.
		return map.get(map.keySet().iterator().next());
	}
	
	/**
	 * Merges each direct callee's names into the caller's set one level deep, keeps the field names
	 * among them, then drops methods using at least CONST_FACT of all fields, e.g. 2 of 4 fields at
	 * 0.5 is dropped. The stored map is changed, so a second call works on merged, pruned sets.
	 */
	public Map<String, Set<String>> getRelationships(){
		/*transitive*/
		Iterator<String> iterator  = methodCalls.keySet().iterator();
		
		while(iterator.hasNext()){
			String key = iterator.next();
			Set<String> keyValues = relationships.get(key);
			
			Set<String> lnkMethods = methodCalls.get(key);
			Iterator<String> lnkIterator = lnkMethods.iterator();
			while(lnkIterator.hasNext()){
				String lnkMethod = lnkIterator.next();
				// Null when the callee is not declared here or was already dropped; it is then
				// skipped.
				Set<String> lnkValues = relationships.get(lnkMethod);
				if(keyValues != null && lnkValues != null)
					keyValues.addAll(lnkValues);
			}
			keyValues.removeIf(name -> !checkbind(name));
			if(variableCount != 0){
				if((float)keyValues.size()/variableCount >= CONST_FACT)
					relationships.remove(key);	
			}
		}		
		return relationships;	
	}

	public Map<String, String> getVariablesTypes() {
		return variablesTypes;
	}

	public void setVariablesTypes(Map<String, String> variablesTypes) {
		this.variablesTypes = variablesTypes;
	}

	public Set<ObjectVar> getObjectVars() {
		return objectVars;
	}

}
