/*
 * A set of S_RCFChange items whose common position addChange replaces with each added change's
 * position; plain add leaves it unchanged.
 */
package rcf.core;

import java.util.HashSet;

public class S_RCFChanges extends HashSet<S_RCFChange>{
	private static final long serialVersionUID = 1L;
	private S_Position commonPosition = null;

	public void setCommonPosition(S_Position position) {
		this.commonPosition = position;
	}

	public S_Position getCommonPosition() {
		return commonPosition;
	}
	
	public void addChange(S_RCFChange change){
		add(change);
		//Update Common position
		setCommonPosition(change.getPosition());
	}
	

}
