/*
 * Groups a file's members into connected sets. The RCF record's relationships map each method key
 * to the variables it uses, and methods and variables linked directly or through shared links end
 * up in one set. The constructor loads the record, saving the main record first when none exists,
 * collects the variables, builds the groups and stores them back on the record.
 */
package rcf.track.core;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;

import rcf.core.RCFDBController;
import rcf.core.RCFException;
import rcf.core.RCFFile;

public class RelatationShipProcessor  {


	private Map<String, Set<String>> relationships =new HashMap<String, Set<String>>();
	private Set<String> variables=new HashSet<String>();
	private Set<Set<String>> groups = new  HashSet<Set<String>>();
	private RCFFile rcffile=null;


	public RelatationShipProcessor(IFile file)
	{
		try {

			rcffile=RCFDBController.getRCFFIle(file);
			if(rcffile==null)
			
			{
				RCFDBController.saveMainRCFFile(file);
				rcffile=RCFDBController.getRCFFIle(file);
			}
			this.relationships=rcffile.getRelationships();

		
			evaluateVariables();

			makeGroups();

			rcffile.setGroups(groups);
		} catch (RCFException e) {
			e.printStackTrace();
		}

	}

	private void evaluateVariables() {
		if(relationships==null ||relationships.size()<1)
			return;
		for(String key: relationships.keySet())
			variables.addAll(relationships.get(key));
	}



	public Map<String, Set<String>> getRelationships() {
		return relationships;
	}

	public void setRelationships(Map<String, Set<String>> relationships) {
		this.relationships = relationships;
	}

	public Set<String> getVariables() {
		return variables;
	}

	public void setVariables(Set<String> variables) {
		this.variables = variables;
	}

	public Set<String> getMethods(String var) {
		Set<String> methods=new HashSet<>();

		for(String key: this.relationships.keySet())
			if(relationships.get(key).contains(var))
				methods.add(key);

		return methods;	
	}

	public void makeGroups() {
		for(String var: this.variables)
			makeGroup(var, getMethods(var));
	}


	/**
	 * Merges var, its methods and every existing group holding one of those methods into one new
	 * set. For example, with m1→{a} and m2→{a,b}, a gives {m1,m2,a}; then b finds m2 in that
	 * group, removes it and adds {m1,m2,a,b}.
	 */
	private void makeGroup(String var, Set<String> methods) {

		Set<String> list=new HashSet<>(); //  all
		Set<String> existingSet=new HashSet<>(); // the existing group

		for(String str :methods) {

			existingSet=checkString(str);
			if(existingSet!=null) {
				// The old set is removed before the merged one is added, so a name is not left in
				// two groups.
				this.groups.remove(existingSet);
				list.addAll(existingSet);
			}
			list.add(str);
		}

		list.add(var);
		
		this.groups.add(list);

	}
	
	/**
	 * Does the same merge as makeGroup for any set of names but adds no variable; an empty input
	 * adds an empty group.
	 */
	public void addGroup(Set<String> gps) {

		Set<String> list=new HashSet<>(); //  all
		Set<String> existingSet=new HashSet<>(); // the existing group

		for(String str :gps) {

			existingSet=checkString(str);
			if(existingSet!=null) {
				this.groups.remove(existingSet);
				list.addAll(existingSet);
			}
			list.add(str);
		}
		
		this.groups.add(list);

	}


	private void print() {

		for(Set<String> group:this.groups) {
			System.out.println("*");
			for(String st: group)
				System.out.println(st);

		}
	}

	/**
	 * Linear scan that returns the first group holding str, or null.
	 */
	private Set<String> checkString(String str) {
		for(Set<String> s: this.groups) {
			for(String st: s) {
				if(st.equals(str)) {			
					return s;

				}
			}
		}
		return null;
	}


	public Set<Set<String>> getGroups() {
		return groups;
	}


	/**
	 * Returns every method key and every variable without duplicates, in no set order.
	 */
	public String[] getAllFields() {
		Set<String> list=new HashSet<>();
		
		for(String str :this.relationships.keySet()) {
			
			for(String var :this.relationships.get(str)) {	
				list.add(var);
			}
			
			list.add(str);
		}

		String[] strings=new String[list.size()];
		
		int i=0;
		
		for(String s :list) {
			
			strings[i]=s;
			
			i++;
		}
		
		
		return strings;
	}



	public RCFFile getRcffile() {
		return rcffile;
	}





}
