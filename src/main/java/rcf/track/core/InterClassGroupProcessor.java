/*
 * Builds an inter-class note for a member whose type is another class. It finds that class's
 * object variables typed as the edited file's class, then gathers the messages of that class's
 * recorded changes whose keys contain one of those variable names. The constructor does all the
 * work, and getMessage returns the result as "Type--> { msg1 msg2} ".
 */
package rcf.track.core;

import java.util.HashSet;
import java.util.Set;

import rcf.core.ObjectVar;
import rcf.core.RCFChange;
import rcf.core.RCFChanges;
import rcf.core.RCFDBController;
import rcf.core.RCFFile;
import rcf.utils.ParseHelper;

public class InterClassGroupProcessor
{

	 private  StringBuffer message=new StringBuffer();
	 private  String className="";
	 private String clsName="";
	 private RCFFile file=null;

	 
	 public InterClassGroupProcessor(String clsName, String presentFileName)
	{
		// Takes the text before the first dot, so "Account.java" gives "Account"; a name made only
		// of dots splits to an empty array and gives null.
		className=getClassNamefromFileName(presentFileName);
		this.clsName=clsName;
		file=RCFDBController.getRCFFileFromClass(clsName);
		ParseHelper.calculateRelationships(file);
		if(file!=null&&className!=null) {
			Set<String> groups=getGroupfromRCF();
			addMessage(groups);
		}
	}


	private void addMessage(Set<String> groups) {

		if(file==null||file.getChanges()==null||file.getChanges().size()<1)
			return;
		for(String name:file.getChanges().keySet()) {
			if(checkgroupString(name, groups)) {
				RCFChanges changes=file.getChanges().get(name);
				for(RCFChange change:changes)
					addMessage(change.getMessage());
			}
		}
	}


	public boolean checkgroupString(String nameStr,Set<String> groups) { 
		for(String group:groups) {
			// This is a substring test, so group "acc" also matches key "account"; an empty group
			// set gives false.
			if(nameStr.contains(group))
				return true;
		}
		return false;
	}

	private Set<String> getGroupfromRCF() {
		Set<String> groups=new HashSet<String>();
		Set<ObjectVar> objectVars=file.getObjectVars();
		for(ObjectVar objectVar:objectVars) {
			String name=objectVar.getName();
			for(String type :objectVar.getTypes()) {
				if(type.equals(className))
					groups.add(name);
			}
		}
		return groups;
	}



	private String getClassNamefromFileName(String presentFileName) {
		if(presentFileName.split("\\.").length<1)
			return null;
		return presentFileName.split("\\.")[0];
	}


	public String getMessage() {
		return clsName+"--> {"+message.toString()+"} ";
	}
	private void addMessage(String msg) {
		// Skips a message already contained in the text, so a repeated change message appears
		// once.
		if(! message.toString().contains(msg))
			message.append(" "+msg);
	}


}
