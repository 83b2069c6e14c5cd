package rcf.utils;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.text.Position;

import rcf.core.RCFChange;
import rcf.core.RCFChanges;
import rcf.core.S_Position;
import rcf.core.S_RCFChange;
import rcf.core.S_RCFChanges;

/**
 * Converts between RCF changes and their serialisable S_ counterparts.
 */
public class ChangeConverter {
	/**
	 * Holds no state, so one instance can be reused for any number of conversions.
	 */
	public ChangeConverter() {
	}

	/**
	 * Convert a map of RCFChanges to a map of S_RCFChanges
	 *
	 * @param changes Map<String, RCFChanges>
	 * @return Map<String, S_RCFChanges>
	 */
	public Map<String, S_RCFChanges> convert(Map<String, RCFChanges> changes) {
		// Keys are copied as they are and each value becomes a newly built S_RCFChanges. A null
		// map or a null value throws NullPointerException.
		Map<String, S_RCFChanges> s_changesMap = new HashMap<String, S_RCFChanges>();
		for (String key : changes.keySet()) {
			S_RCFChanges s_changes = convert(changes.get(key));
			s_changesMap.put(key, s_changes);
		}
		return s_changesMap;
	}

	/**
	 * Convert an RCFChange to an S_RCFChange
	 *
	 * @param change RCFChange
	 * @return S_RCFChange
	 */
	public S_RCFChange convert(RCFChange change) {
		S_RCFChange s_change = new S_RCFChange();
		s_change.setMessage(change.getMessage());
		// Only offset and length are carried over, e.g. offset 10, length 4 becomes S_Position(10,
		// 4).
		s_change.setPosition(getPosition(change.getPosition()));
		return s_change;
	}

	/**
	 * Convert RCFChanges to S_RCFChanges
	 *
	 * @param changes RCFChanges
	 * @return S_RCFChanges
	 */
	public S_RCFChanges convert(RCFChanges changes) {
		S_RCFChanges s_changes = new S_RCFChanges();
		for (RCFChange change : changes) {
			s_changes.add(convert(change));
		}
		return s_changes;
	}

	/**
	 * Convert a map of S_RCFChanges to a map of RCFChanges
	 *
	 * @param s_changes Map<String, S_RCFChanges>
	 * @return Map<String, RCFChanges>
	 */
	public Map<String, RCFChanges> convertR(Map<String, S_RCFChanges> s_changes) {
		Map<String, RCFChanges> changesMap = new HashMap<String, RCFChanges>();
		for (String key : s_changes.keySet()) {
			RCFChanges changes = convert(s_changes.get(key));
			changesMap.put(key, changes);
		}
		return changesMap;
	}

	/**
	 * Convert S_RCFChanges to RCFChanges
	 *
	 * @param s_changes S_RCFChanges
	 * @return RCFChanges
	 */
	public RCFChanges convert(S_RCFChanges s_changes) {
		RCFChanges changes = new RCFChanges();
		for (S_RCFChange s_change : s_changes) {
			changes.addChange(convert(s_change));
		}
		return changes;
	}

	/**
	 * Convert an S_RCFChange to an RCFChange
	 *
	 * @param s_change S_RCFChange
	 * @return RCFChange
	 */
	public RCFChange convert(S_RCFChange s_change) {
		RCFChange change = new RCFChange();
		change.setMessage(s_change.getMessage());
		change.setPosition(getPosition(s_change.getPosition()));
		return change;
	}

	/**
	 * Get Position from s_position
	 *
	 * @param s_position S_Position
	 * @return Position
	 */
	public static Position getPosition(S_Position s_position) {
		// Static, so it can be called without an instance. The overload is chosen by the
		// argument's declared type.
		Position position = new Position(s_position.getOffset(),
				s_position.getLength());
		return position;
	}

	/**
	 * Get S_Position from position
	 *
	 * @param position Position
	 * @return S_Position
	 */
	public static S_Position getPosition(Position position) {
		// A null position throws NullPointerException.
		S_Position s_position = new S_Position(position.getOffset(),
				position.getLength());
		return s_position;
	}
}
