/*
 * Shares fixed path and name constants: a root directory, separator, project name, source folder
 * and database folder.
 */
package rcf.utils;

public interface GlobalConfig {
	public static final String rootdir = "/Users/user/research/runtime-EclipseApplication";
	public static final String seperator = "/";
	public static final String projectName = "Testing";
	public static final String src_folder = "src";
	public static final String db_folder = "/Users/user/research";
}
