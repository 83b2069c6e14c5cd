package rcf.core;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.Position;

import rcf.utils.SerialiseHelper;

/**
 * Stored state for one file: key nodes, check positions, change groups, relationships, object
 * variables and the parent link.
 */
public class RCFFile {
	public RCFFile(IFile iFile) {
		this.file = iFile;
	}
	private IFile file = null;
	private RCFFile parent = null;
	private Map<String, RCFChanges> changes = new HashMap<String, RCFChanges>();
	private RCFNodes keyNodes = null;
	private String fileName = "";
	//Store the Check position for ASTNodes
	private RCFCheckPositions checkPositions = new RCFCheckPositions();
	/**
	 * HELPER VARIABLES
	 */
	private Map<String, Set<String>> relationships = new HashMap<String, Set<String>>();
	private Set<ObjectVar> objectVars = new HashSet<ObjectVar>();
	private Set<Set<String>> groups = new HashSet<Set<String>>();
	
	/**
	 * keyNodes starts null, so this throws until setKeyNodes is called.
	 */
	public Set<String> getKeys(){
		return keyNodes.keySet();
	}
	/**
	 * @return the parent
	 */
	public RCFFile getParent() {
		return parent;
	}
	/**
	 * @param parent the parent to set
	 */
	public void setParent(RCFFile parent) {
		this.parent = parent;
	}
	
	/**
	 * @return the changes
	 */
	public Map<String, RCFChanges> getChanges() {
		return changes;
	}

	/**
	 * @param changes the changes to set
	 */
	public void setChanges(Map<String, RCFChanges> changes) {
		this.changes = changes;
	}

	/**
	 * @return the keyNodes
	 */
	public RCFNodes getKeyNodes() {
		return keyNodes;
	}
	/**
	 * @param keyNodes the keyNodes to set
	 */
	public void setKeyNodes(RCFNodes keyNodes) {
		this.keyNodes = keyNodes;
	}
	
	/**
	 * @return the checkPositions
	 */
	public RCFCheckPositions getCheckPositions() {
		return checkPositions;
	}
	/**
	 * @param checkPositions the checkPositions to set
	 */
	public void setCheckPositions(RCFCheckPositions checkPositions) {
		this.checkPositions = checkPositions;
	}
	
	public void addCheckPosition(String key, Position position){
		checkPositions.put(key, position);
	}
	
	/**
	 * Changes are grouped by getGroupID. A new group takes this change's position as common
	 * position; adding to an existing group leaves it unchanged. Every call writes all changes
	 * under the file's short name.
	 */
	public Position addChange(String keyName, RCFChange change){
		String groupID = getGroupID(keyName);
		RCFChanges cChanges = changes.get(groupID);
		if(cChanges == null)
			cChanges = new RCFChanges(change);
		else
			cChanges.add(change);
		changes.put(groupID, cChanges);
		SerialiseHelper.saveChanges(file.getName(), getChanges());
		return cChanges.getCommonPosition();
	}
	
	/**
	 * @param string
	 */
	public void setFileName(String string) {
		fileName = string;
	}
	/**
	 * @return the fileName
	 */
	public String getFileName() {
		return fileName;
	}
	/**
	 * @param relationships
	 */
	public void setRelationships(Map<String, Set<String>> relationships) {
		this.relationships = relationships;
	}
	
	/**
	 * @return the relationships
	 */
	public Map<String, Set<String>> getRelationships() {
		return relationships;
	}
	public Set<Set<String>> getGroups() {
		return groups;
	}
	public void setGroups(Set<Set<String>> groups) {
		this.groups = groups;
	}
	
	/**
	 * With no groups every name maps to "", so all changes share one group; otherwise a grouped
	 * name maps to its group's joined members, and any other name is its own ID.
	 */
	public String getGroupID(String name){
		if(groups == null || groups.size() == 0)
			return "";
		Iterator<Set<String>> itrs = groups.iterator();
		while (itrs.hasNext()) {
			Set<String> set = itrs.next();
			if(set.contains(name)){
				return getString(set);
			}
		}
		return name;
	}
	
	/**
	 * Joins members without a separator, in the set's iteration order, e.g. {"ab", "c"} gives
	 * "abc" or "cab".
	 */
	private String getString(Set<String> set){
		StringBuffer buffer = new StringBuffer();
		Iterator<String> iterator = set.iterator();
		while(iterator.hasNext()){
			buffer.append(iterator.next());
		}
		return buffer.toString();
	}
	/**
	 * @return the file
	 */
	public IFile getFile() {
		return file;
	}
	/**
	 * @param file the file to set
	 */
	public void setFile(IFile file) {
		this.file = file;
	}
	/**
	 * @return the objectVars
	 */
	public Set<ObjectVar> getObjectVars() {
		return objectVars;
	}
	/**
	 * @param objectVars the objectVars to set
	 */
	public void setObjectVars(Set<ObjectVar> objectVars) {
		this.objectVars = objectVars;
	}
	
}
