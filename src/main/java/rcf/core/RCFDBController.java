/*
 * Keeps a static registry of RCFFile records keyed by relative file name, filled through
 * SerialiseHelper when the class loads. Linking a copy to its original runs in a fixed order:
 * saveMainRCFFile parses the original with MainVisitor and stores its key nodes, relationships and
 * object variables; addLink makes the original the copy's parent; saveRCFFile then parses the copy
 * with the parent's keys and stores each matched node's span as a check position. getJavaElement
 * later turns a link name back into a node through those positions, and the class-name lookups
 * serve MainVisitor's field type checks.
 */
package rcf.core;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jface.text.Position;

import rcf.ast.MainVisitor;
import rcf.ast.PartVisitor;
import rcf.track.core.RelatationShipProcessor;
import rcf.utils.FileUtils;
import rcf.utils.ParseHelper;
import rcf.utils.SerialiseHelper;

public class RCFDBController {

	/**
	 * Both originals and copies live here, one record per relative name, joined through
	 * RCFFile.setParent.
	 */
	private static Map<String, RCFFile> files = new HashMap<String, RCFFile>();
	
	static{
		System.out.println("Class Loaded...");
		try {
			// Runs once at class load; a failure is only printed, so the class still loads and
			// later lookups see whatever the map holds.
			SerialiseHelper.loadFiles();
			printObjectVars();
		} catch (RCFException e) {
			e.printStackTrace();
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	public static RCFFile getRCFFIle(IFile currentFile) throws RCFException {
		String fileName = FileUtils.getRelativeFileName(currentFile);
		if(!files.containsKey(fileName))
			return null;
		return files.get(fileName);
	}

	public static void printObjectVars(){
		Set<String> keys = files.keySet();
		for(String key: keys){
			for(ObjectVar ov: files.get(key).getObjectVars()){
				System.out.println(key+" - "+ov);
			}
		}
	}
	
	/**
	 * Order matters: the original is parsed first so it has key nodes, addLink then makes it the
	 * copy's parent, and saveRCFFile reads that parent's keys; only the copy's processor is
	 * returned and the registry is then persisted.
	 */
	public static RelatationShipProcessor initcopy(IFile file, IFile copy) throws RCFException{
		saveMainRCFFile(file);
		addLink(file, copy);
		saveRCFFile(copy);

		RelatationShipProcessor rcfRp = new RelatationShipProcessor(file);
		rcfRp = new RelatationShipProcessor(copy);	
		SerialiseHelper.saveFiles();
		return rcfRp;
	}
	
	/**
	 * Same steps as initcopy without persisting; the given map replaces the original's changes,
	 * whose record saveMainRCFFile has already stored.
	 */
	public static RelatationShipProcessor initcopyWithoutSave(IFile file, IFile copy, Map<String, RCFChanges> changes) throws RCFException{
		saveMainRCFFile(file);
		addLink(file, copy);
		saveRCFFile(copy);

		RelatationShipProcessor rcfRp = new RelatationShipProcessor(file);
		rcfRp = new RelatationShipProcessor(copy);
		RCFFile rcfFile = RCFDBController.getRCFFIle(file);
		rcfFile.setChanges(changes);
		return rcfRp;
	}

	/**
	 * Same steps as initcopy, without persisting the registry.
	 */
	public static RelatationShipProcessor initcopyWithoutSave(IFile file, IFile copy) throws RCFException{
		saveMainRCFFile(file);
		addLink(file, copy);
		saveRCFFile(copy);

		RelatationShipProcessor rcfRp = new RelatationShipProcessor(file);
		rcfRp = new RelatationShipProcessor(copy);
		return rcfRp;
	}
	
	
	///////////
	
	public static RCFFile getRCFRootFIle(IFile currentFile) throws RCFException {
		// Returns the parent record, the original a copy was linked to; null for unknown files or
		// files never linked as a copy.
		String fileName = FileUtils.getRelativeFileName(currentFile);
		if(!files.containsKey(fileName))
			return null;
		RCFFile rcfFile = files.get(fileName);
		if(rcfFile == null)
			return null;
		return rcfFile.getParent();
	}

	public static RCFFile getRCFRootFilewithLoad(IFile currentFile)
			throws RCFException {
		// Calls SerialiseHelper.loadFiles before the lookup, unlike getRCFRootFIle.
		SerialiseHelper.loadFiles();
		String fileName = FileUtils.getRelativeFileName(currentFile);
		if(!files.containsKey(fileName))
			return null;
		RCFFile rcfFile = files.get(fileName);
		if(rcfFile == null)
			return null;
		return rcfFile.getParent();
	}
	
	
	/**
	 * Replaces any record already stored under the same relative name.
	 */
	public static void addFile(IFile ifile, RCFFile rcfFile) throws RCFException {
		String fileName = FileUtils.getRelativeFileName(ifile);
		files.put(fileName, rcfFile);
	}

	/**
	 * Creates missing records for both files, so repeated calls keep one record per file, then
	 * sets the copy's parent.
	 */
	public static void addLink(IFile currentSite, IFile siteFile)
			throws RCFException{
		RCFFile rcfFile = RCFDBController.getRCFFIle(currentSite);
		if(rcfFile == null){
			rcfFile = new RCFFile(currentSite);
			RCFDBController.addFile(currentSite, rcfFile);
		}
		RCFFile rcfSiteFile = RCFDBController.getRCFFIle(siteFile);
		if(rcfSiteFile == null){
			rcfSiteFile = new RCFFile(siteFile);
			RCFDBController.addFile(siteFile, rcfSiteFile);
		}
		/**
		 * Updating Parent
		 */
		rcfSiteFile.setParent(rcfFile);
	}


	/**
	 * Update the linked Sites positions
	 * 
	 * @param currentFile
	 * @param linkName
	 * @param position
	 * @throws RCFException 
	 */
	public static void updateLinkedPositions(IFile currentFile, String linkName, Position position) throws RCFException{
		RCFFile rcfCurrFile = RCFDBController.getRCFFIle(currentFile);
		if(rcfCurrFile == null){
			throw new RCFException("The File doesn't exist in DB");
		}		
		// Overwrites any earlier position stored under the same link name.
		rcfCurrFile.addCheckPosition(linkName, position);
	}

	/**
	 * Retrieve the checkpoint positions
	 * 
	 * @param currentFile
	 * @return
	 * @throws RCFException 
	 */
	public static Map<String, Position> getLinkedPositions(IFile currentFile) throws RCFException {
		RCFFile rcfCurrFile = RCFDBController.getRCFFIle(currentFile);
		if(rcfCurrFile == null){
			throw new RCFException("The File doesn't exist in DB");
		}
			return rcfCurrFile.getCheckPositions();
	}

	/**
	 * Uses a key-less MainVisitor, so keys are method and field names; an existing record is
	 * reused, keeping its parent, changes and check positions.
	 */
	public static void saveMainRCFFile(IFile file) throws RCFException {
		MainVisitor mVisitor = null;
		ICompilationUnit icUnit = JavaCore.createCompilationUnitFrom(file);
		mVisitor = new MainVisitor();
		
		CompilationUnit ast = ParseHelper.parse(icUnit);
		ast.accept(mVisitor);

		RCFNodes nodes = mVisitor.getNodes();
		// Updating File DB instance
		RCFFile rcfFile = RCFDBController.getRCFFIle(file); 
		if(rcfFile == null)
			rcfFile = new RCFFile(file);
		rcfFile.setKeyNodes(nodes);
		
		//Updating relationships
		rcfFile.setRelationships(mVisitor.getRelationships());
		
		// Inserting File DB instance
		rcfFile.setObjectVars(mVisitor.getObjectVars());
		RCFDBController.addFile(file, rcfFile);
	}
	
	/**
	 * The root's keys reach MainVisitor in insertion order and are assigned to the copy's methods
	 * and field fragments in visit order, e.g. original keys a, b, c go to the copy's first three
	 * declarations, and later ones fall back to their names.
	 */
	public static void saveRCFFile(IFile file)
			throws RCFException {
		RCFFile rfile = RCFDBController.getRCFRootFIle(file);
		RCFNodes nodes = getJavaElements(file, rfile.getKeys());
		// Updating File DB instance
		RCFFile rcfFile = RCFDBController.getRCFFIle(file); 
		if(rcfFile == null)
			rcfFile = new RCFFile(file);
		rcfFile.setKeyNodes(nodes);
		// Inserting File DB instance
		RCFDBController.addFile(file, rcfFile);
		// Must follow addFile, since updateLinkedPositions looks the record up again and throws if
		// it is missing.
		savecheckPositions(file, rcfFile);
	}

	/**
	 * Stores one check position per key node under the same key.
	 */
	private static void savecheckPositions(IFile file, RCFFile rcfFile) throws RCFException {
		Set<String> keys = rcfFile.getKeyNodes().keySet();
		for(String key: keys){
			ASTNode node = rcfFile.getKeyNodes().get(key);
			// Position spans the node from its start offset over its length
			Position position = new Position(node.getStartPosition(), node.getLength());
			RCFDBController.updateLinkedPositions(file, key, position);
		}
		
	}

	/*
	 * Parsing the java elements based on the keys
	 */
	private static RCFNodes getJavaElements(IFile file, Set<String> keys) throws RCFException {
		MainVisitor mVisitor = null;
		try {
			ICompilationUnit icUnit = JavaCore.createCompilationUnitFrom(file);
			mVisitor = new MainVisitor(keys);
			
			CompilationUnit ast = ParseHelper.parse(icUnit);
			ast.accept(mVisitor);
		} catch (RuntimeException e) {
			e.printStackTrace();
			// Parse failures reach callers as RCFException carrying the runtime message.
			throw new RCFException(e.getMessage());
		}
		return mVisitor.getNodes();
	}

	/**
	 * Looks up the stored check position for the link name and lets PartVisitor choose the node at
	 * that position in a fresh parse of the file.
	 */
	public static ASTNode getJavaElement(IFile file, String linkName) throws RCFException {
		PartVisitor visitor = null;
		try {
			//this is the key position
			RCFFile rcfFile = getRCFFIle(file);
			Position position = rcfFile.getCheckPositions().get(linkName);
			ICompilationUnit icUnit = JavaCore.createCompilationUnitFrom(file);
			visitor = new PartVisitor(position);
			
			CompilationUnit ast = ParseHelper.parse(icUnit);
			ast.accept(visitor);
		} catch (RuntimeException e) {
			e.printStackTrace();
			throw new RCFException(e.getMessage());
		}
		return visitor.getNode();
	}

	/**
	 * Returns the live registry map.
	 */
	public static Map<String, RCFFile> getFiles() throws RCFException {
		return files;
	}
	
	public static void clearAll(){
		// Swaps in an empty map; a map handed out earlier by getFiles keeps its old entries.
		files = new HashMap<String, RCFFile>();
	}
	
	public static RCFFile getRCFFileFromClass(String className){
		RCFFile result = null;
		// HashMap order decides which of several same-named files is found first.
		Iterator<String> keys = files.keySet().iterator();
		while (keys.hasNext()) {
			String key = keys.next();
			int count = key.split("\\/").length;
			String tempClass = "";
			if(count > 1)
				tempClass = key.split("\\/")[count-1];
			//Removing the java part if there is any
			tempClass = tempClass.split("\\.")[0];
			if(tempClass.equals(className)){
				// The same class may come from several files; the first match is taken
				if(files.get(key) != null){
					result = files.get(key);
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * True when a registered file's name, without folders and extension, equals typeName;
	 * MainVisitor uses this for simple field types.
	 */
	public static boolean isTypeExists(String typeName) throws RCFException{
		if(getRCFFileFromClass(typeName) != null)
			return true;
		return false;
	}
}
