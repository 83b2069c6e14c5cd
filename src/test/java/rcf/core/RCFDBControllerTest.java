/*
 * Tests the store controller on Account and Bank originals and their copies, which Example.link
 * writes and links again before each test. The tests check four things: a copy resolves to its
 * original, a recorded change survives save, clear and load, a renamed copy keeps its link, and a
 * file that was never linked is refused with RCFException.
 */
package rcf.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.text.Position;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import rcf.host.EclipseRunner;
import rcf.host.Example;
import rcf.utils.GlobalConfig;
import rcf.utils.SerialiseHelper;

@RunWith(EclipseRunner.class)
public class RCFDBControllerTest {

	private IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(GlobalConfig.projectName);
	private IFile[] files = null;

	@Before
	public void link() throws Exception {
		files = Example.link(project.getFolder("test/store/src"), project.getFolder("test/store/copy"));
	}

	@Test
	public void linksTheCopyToItsOriginal() throws Exception {
		RCFFile original = RCFDBController.getRCFRootFIle(files[1]);
		assertEquals(files[0], original.getFile());
		// The copy's linked positions are keyed exactly as the original's keys.
		assertEquals(original.getKeys(), RCFDBController.getLinkedPositions(files[1]).keySet());
		assertEquals(files[0], RCFDBController.getRCFRootFilewithLoad(files[1]).getFile());
	}

	@Test
	public void theStoreBringsBackLinksAndChanges() throws Exception {
		RCFChange change = new RCFChange("deposit: Method Changed");
		change.setPosition(new Position(3, 0));
		RCFDBController.getRCFRootFIle(files[1]).addChange("deposit", change);
		SerialiseHelper.saveFiles();
		RCFDBController.clearAll();
		SerialiseHelper.loadFiles();
		// Once saving and loading are done, no descriptor of this process still points at the
		// store file db.txt.
		assertEquals(0, handles(new File(GlobalConfig.db_folder, "db.txt")));
		RCFFile original = RCFDBController.getRCFRootFIle(files[1]);
		assertEquals(files[0], original.getFile());
		// Changes are read by group ID, which for a grouped member need not equal its name, so the
		// lookup goes through getGroupID.
		RCFChange loaded = original.getChanges().get(original.getGroupID("deposit")).iterator().next();
		assertEquals("deposit: Method Changed", loaded.getMessage());
		// Position equality compares offset and length, so offset 3 and length 0 must come back as
		// stored.
		assertEquals(new Position(3, 0), loaded.getPosition());
		// A file name that was never stored gives an empty collection of changes.
		assertTrue(SerialiseHelper.getChanges("Never.java").isEmpty());
	}

	@Test
	public void aRenamedCopyKeepsItsOriginal() throws Exception {
		IFile renamed = Example.prepare(project.getFolder("test/store/copy"), "Savings.java");
		files[1].move(renamed.getFullPath(), true, null);
		// After the move, files[1] is still a handle for the old path, so its location is the one
		// before the rename.
		SerialiseHelper.rename(files[1].getLocation().toString(), renamed.getLocation().toString());
		assertEquals(files[0], RCFDBController.getRCFRootFIle(renamed).getFile());
	}

	@Test(expected = RCFException.class)
	public void positionsOfAFileNotInTheStoreAreRefused() throws Exception {
		// This file exists in no link made by @Before.
		RCFDBController.getLinkedPositions(project.getFile("Unknown.java"));
	}

	/**
	 * The process's open handles on the file, as Linux lists them.
	 */
	private static int handles(File file) throws IOException {
		// Counts the entries of /proc/self/fd whose canonical target is the given file.
		int handles = 0;
		for (File handle : new File("/proc/self/fd").listFiles())
			if (handle.getCanonicalFile().equals(file))
				handles++;
		return handles;
	}
}
