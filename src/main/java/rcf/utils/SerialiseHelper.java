/*
 * Persists file pairings and their changes with Java object serialisation. saveFiles turns the
 * controller's files that have a parent into RCFFilePair entries and writes the list to one fixed
 * file; loadFiles and rename read that list back, clear the controller and rebuild it pair by
 * pair. Changes are stored separately per name by saveChanges and read back by getChanges,
 * converting through ChangeConverter. Errors are printed rather than thrown, and a failed read
 * yields null, which callers filter with instanceof.
 */
package rcf.utils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rcf.core.RCFChanges;
import rcf.core.RCFDBController;
import rcf.core.RCFException;
import rcf.core.RCFFile;
import rcf.core.S_RCFChanges;

public class SerialiseHelper {
	
	
	/**
	 * fileName holds the pair list; fchangeTxt is joined directly to a name, so it must end with a
	 * separator.
	 */
	private static String fileName = "/Users/user/research/db.txt";
	private static String fchangeTxt = "/Users/user/research/changes/";

	/**
	 * Method to serialize an object to a file
	 *
	 * @param object
	 *            Serializable
	 * @param fName
	 *            String
	 */
	public static void serialize(Serializable object, String fName) {
		// Any failure is only printed, so callers cannot tell whether the write succeeded.
		try {
			ObjectOutputStream output = new ObjectOutputStream(
					new FileOutputStream(fName));

			// Write the object to the file
			output.writeObject(object);

			// Close the output stream
			output.close();
		} catch (FileNotFoundException e) {
			System.out.println("File Not Found for writing: " + fName);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {

		}
	}

	/**
	 * A missing, empty or non-map file gives an empty map, never null, so callers can iterate the
	 * result directly.
	 */
	public static Map<String, RCFChanges> getChanges(String fNm) {
		String fName = fchangeTxt + fNm;
		Object object = deserialize(fName);
		if (object instanceof Map) {
			Map<String, S_RCFChanges> map = (Map<String, S_RCFChanges>) object;
			return new ChangeConverter().convertR(map);
		}
		return new HashMap<String, RCFChanges>();
	}

	/**
	 * Method to deserialize an object from a file
	 *
	 * @param fName
	 *            String
	 * @return Object
	 */
	public static Object deserialize(String fName) {
		// An empty file raises an IOException at the stream header and lands in the "File Empty"
		// branch; every failure returns null.
		Object result = null;
		try (FileInputStream file = new FileInputStream(fName);
				ObjectInputStream input = new ObjectInputStream(file)) {

			// Read the object
			result = input.readObject();
		} catch (FileNotFoundException e) {
			System.out.println("File Not Found for reading: " + fName);
		} catch (IOException e) {
			System.out.println("File Empty");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * An empty list is still a List, so a later loadFiles clears the controller and then loads
	 * nothing.
	 */
	public static void clearFiles() {
		List<RCFFilePair> rcfFiles = new ArrayList<RCFFilePair>();
		serialize((Serializable) rcfFiles, fileName);
	}
	
	public static void saveFiles() {
		Map<String, RCFFile> files = new HashMap<String, RCFFile>();
		try {
			// If this throws, files stays empty and the stored pair list is overwritten with an
			// empty one.
			files = RCFDBController.getFiles();
		} catch (RCFException e) {
			e.printStackTrace();
		}

		List<RCFFilePair> rcfFiles = new ArrayList<RCFFilePair>();
		ChangeConverter converter = new ChangeConverter();
		
		for (String key : files.keySet()) {
			RCFFile rcFile = files.get(key);
			// Only files with a parent are kept; the parent's location goes first and the parent's
			// changes are stored with the pair.
			if (rcFile.getParent() != null) {
				RCFFilePair filePair = new RCFFilePair(rcFile.getParent().getFile().getLocation().toString(), rcFile.getFile().getLocation().toString());
				filePair.setChanges(converter.convert(rcFile.getParent().getChanges()));
				rcfFiles.add(filePair);
			}
		}
		serialize((Serializable) rcfFiles, fileName);
	}
	
	public static void rename(String oldName, String newName) {
		Object obj = deserialize(fileName);
		
		// Matching is on the full location string; file1 is checked first, so only one side is
		// renamed. Example: pair ("a","b") with rename("b","c") becomes ("a","c").
		if (!(obj instanceof List<?>)) return;
		List<RCFFilePair> rcfFiles = (List<RCFFilePair>) obj;
		RCFDBController.clearAll();
		for (RCFFilePair pair : rcfFiles) {
			try {
				String firstFile = pair.file1;
				String secondFile = pair.file2;
				if (pair.file1.equals(oldName)) {
					firstFile = newName;
					pair.setFile1(newName);
				} else if (pair.file2.equals(oldName)) {
					secondFile = newName;
					pair.setFile2(newName);
				}
				RCFDBController.initcopyWithoutSave(FileUtils.getFile(firstFile), FileUtils.getFile(secondFile));
			} catch (RCFException e) {
				e.printStackTrace();
			}
		}
		serialize((Serializable) rcfFiles, fileName);
	}
        
        /**
         * The changes held inside each pair are not used here; they are looked up by the first
         * file's name instead.
         */
        public static void loadFiles() throws RCFException {
		Object obj = deserialize(fileName);
			
		if (!(obj instanceof List<?>)) return;
		List<RCFFilePair> rcfFiles = (List<RCFFilePair>) obj;
            
		RCFDBController.clearAll();
		for (RCFFilePair pair : rcfFiles) {
                    // An RCFException from any pair propagates and stops loading the remaining
                    // pairs.
                    RCFDBController.initcopyWithoutSave(FileUtils.getFile(pair.file1), FileUtils.getFile(pair.file2), getChanges(FileUtils.getFile(pair.file1).getName()));
		}
	}
        
        

	/**
	 * Every field must stay serialisable, which is why changes are held in the S_ form.
	 */
	static class RCFFilePair implements Serializable {

		String file1 = null;
		String file2 = null;
		Map<String, S_RCFChanges> changes = new HashMap<String, S_RCFChanges>();
		
		RCFFilePair(String file1, String file2) {
			this.file1 = file1;
			this.file2 = file2;
		}

		public String toString() {
			return file1 + "_" + file2;
		}
		
		public void setFile1(String file) {
			this.file1 = file;
		}
		
		public void setFile2(String file) {
			this.file2 = file;
		}
		
		public void setChanges(Map<String, S_RCFChanges> changes) {
			this.changes = changes;
		}
		
		public Map<String, S_RCFChanges> getChanges() {
			return this.changes;
		}
	}
        
        

	/**
	 * Method to save the given changes to a file under the given name
	 *
	 * @param name String
	 * @param changes Map<String, RCFChanges>
	 */
	public static void saveChanges(String name,
			Map<String, RCFChanges> changes) {
		String fName = fchangeTxt + name;
		Map<String, S_RCFChanges> object = new ChangeConverter().convert(changes);
		serialize((Serializable) object, fName);
	}

}
