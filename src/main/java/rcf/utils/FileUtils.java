package rcf.utils;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;

/**
 * Maps workspace files to the names the store keeps them by.
 */
public class FileUtils {

	/**
	 * The workspace-relative name, e.g. "/Testing/src/a/Foo.java".
	 */
	public static String getRelativeFileName(IFile file) {
		return file.getFullPath().toString();
	}

	/**
	 * The workspace file at a location on disk, as saveFiles writes it.
	 */
	public static IFile getFile(String location) {
		return ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(new Path(location));
	}
}
