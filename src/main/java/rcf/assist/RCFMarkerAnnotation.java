package rcf.assist;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.source.Annotation;

/**
 * An annotation backed by a marker of the same type on the file, with the text as its message.
 */
public class RCFMarkerAnnotation extends Annotation {

	private boolean quickFixable = false;

	public RCFMarkerAnnotation(String type, String text, IFile file) throws CoreException {
		super(type, false, text);
		file.createMarker(type).setAttribute(IMarker.MESSAGE, text);
	}

	public void setQuickFixable(boolean quickFixable) {
		this.quickFixable = quickFixable;
	}
}
