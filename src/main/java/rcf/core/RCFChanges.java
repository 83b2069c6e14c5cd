/*
 * A hash set of changes that also carries a common position, set from the change passed to the
 * constructor and from each change given to addChange.
 */
package rcf.core;

import java.util.HashSet;

import org.eclipse.jface.text.Position;

public class RCFChanges extends HashSet<RCFChange>{
	private static final long serialVersionUID = 1L;
	private Position commonPosition = null;

	public RCFChanges(RCFChange e) {
		add(e);
		setCommonPosition(e.getPosition());
	}

	public void setCommonPosition(Position position) {
		this.commonPosition = position;
	}

	public Position getCommonPosition() {
		return commonPosition;
	}
	
	/**
	 * Unlike plain add, this moves the common position to this change's position, even when an
	 * equal change was already present.
	 */
	public void addChange(RCFChange change){
		add(change);
		//Update Common position
		setCommonPosition(change.getPosition());
	}

	public RCFChanges() {
		
	}

}
