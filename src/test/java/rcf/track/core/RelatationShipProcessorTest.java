/*
 * Writes class Shapes, links a copy of it, and checks the relationships and groups recorded on the
 * original's RCFFile.
 */
package rcf.track.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import java.util.Arrays;
import java.util.HashSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.Test;
import org.junit.runner.RunWith;

import rcf.core.RCFDBController;
import rcf.core.RCFFile;
import rcf.host.EclipseRunner;
import rcf.host.Example;
import rcf.utils.GlobalConfig;

@RunWith(EclipseRunner.class)
public class RelatationShipProcessorTest {

	@Test
	public void relatedMethodsAndFieldsAreGrouped() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(GlobalConfig.projectName);
		// Among the members, two calls one and has an overload, five holds an anonymous class, six
		// uses f before its declaration, and c and d are touched only by all.
		String text = "class Shapes {\n\tint a, b, c, d, e;\n\tvoid one() { a = 1; }\n\tvoid two() { one(); b = 2; }\n\tvoid two(int x) { }\n"
				+ "\tvoid all() { a = c = d; }\n\tvoid five() { new Object() { public String toString() { return \"\"; } }; e = 5; }\n"
				+ "\tvoid six() { e = f; }\n\tint f;\n}\n";
		IFile shapes = Example.write(project.getFolder("test/groups/src"), "Shapes.java", text);
		RCFDBController.initcopy(shapes, Example.copy(shapes, project.getFolder("test/groups/copy")));
		RCFFile file = RCFDBController.getRCFFIle(shapes);

		// The method one writes a, and two calls one and writes b, so two's set is {a, b}.
		assertEquals(new HashSet<String>(Arrays.asList("a", "b")), file.getRelationships().get("two"));
		// The method all writes a, c and d, yet it gets no entry.
		assertFalse(file.getRelationships().containsKey("all"));
		// Two groups come out, each mixing method and field names; c and d fall in neither group.
		assertEquals(new HashSet<Object>(Arrays.asList(new HashSet<String>(Arrays.asList("one", "two", "a", "b")),
				new HashSet<String>(Arrays.asList("five", "six", "e", "f")))), file.getGroups());
		assertEquals(file.getGroupID("one"), file.getGroupID("b"));
		assertNotEquals(file.getGroupID("one"), file.getGroupID("six"));
		// A member in no group has its own name as its group ID.
		assertEquals("c", file.getGroupID("c"));
	}
}
