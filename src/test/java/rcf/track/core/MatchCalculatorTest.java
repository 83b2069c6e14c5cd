/*
 * Drives MatchCalculator over an in-memory Account document whose AnnotationModel is connected to
 * it, with the files linked again before each test. Each test follows the same steps: a first
 * refresh takes the baseline, then the document is edited and saved to the copy, refreshed again,
 * and the sorted annotation texts are compared. The tests cover one annotation per changed or
 * removed declaration across repeated refreshes, a field's text carrying its related class's
 * messages, and markers kept apart for the names get and getX.
 */
package rcf.track.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.AnnotationModel;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import rcf.core.RCFChange;
import rcf.core.RCFChanges;
import rcf.core.RCFDBController;
import rcf.host.EclipseRunner;
import rcf.host.Example;
import rcf.utils.GlobalConfig;

@RunWith(EclipseRunner.class)
public class MatchCalculatorTest {

	private IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(GlobalConfig.projectName);
	private IFile[] files = null;
	/**
	 * JUnit makes a new instance for each test, so every test starts from the unedited Account
	 * text and an empty model.
	 */
	private IDocument document = new Document(Example.ACCOUNT);
	private AnnotationModel model = new AnnotationModel();

	@Before
	public void link() throws Exception {
		files = Example.link(project.getFolder("test/check/src"), project.getFolder("test/check/copy"));
		model.connect(document);
	}

	@Test
	public void marksChangedAndRemovedDeclarationsOnce() throws Exception {
		MatchCalculator calculator = new MatchCalculator(model, files[1]);
		// Unchanged text gives no annotation.
		calculator.refreshMarkers(document);
		assertEquals(Collections.emptyList(), texts(model));

		Example.editAccount(document);
		Example.save(files[1], document);
		calculator.refreshMarkers(document);
		// The second refresh with no edit between must not add duplicate annotations.
		calculator.refreshMarkers(document);
		// Annotation texts differ from the stored messages below in case and spacing. For example,
		// "describe:Method removed" is shown, while "describe:method removed" is recorded. The
		// field text puts its type and braces first, and the braces are empty here.
		assertEquals(Arrays.asList("deposit: Method changed", "describe:Method removed", "int--> {} balance: Field Changed"),
				texts(model));
		List<String> messages = new ArrayList<String>();
		// Changes are recorded on the original's RCFFile, reached here through the copy.
		for (RCFChanges changes : RCFDBController.getRCFRootFIle(files[1]).getChanges().values())
			for (RCFChange change : changes)
				messages.add(change.getMessage());
		assertTrue(messages.containsAll(Arrays.asList("deposit: Method Changed", "balance: Field Changed", "describe:method removed")));
	}

	@Test
	public void fieldTextCarriesTheRelatedClassMessages() throws Exception {
		MatchCalculator calculator = new MatchCalculator(model, files[1]);
		calculator.refreshMarkers(document);
		Example.changeRelated(files[3]);
		// The first ";\n\tprivate int" ends the field bank, so this turns it into "private Bank
		// bank = new Bank();".
		Example.edit(document, ";\n\tprivate int", " = new Bank();\n\tprivate int");
		Example.save(files[1], document);
		calculator.refreshMarkers(document);
		// The braces carry the message that changeRelated caused on Bank's method open.
		assertEquals(Arrays.asList("Bank--> { open: Method Changed} bank: Field Changed"), texts(model));
	}

	@Test
	public void aMarkerIsFoundByTheExactName() throws Exception {
		// The name get is a prefix of getX, so the markers must match the whole name.
		String text = "class Pair {\n\tint x;\n\tint getX() { return x; }\n\tint get() { return x; }\n}\n";
		IFile pair = Example.write(project.getFolder("test/check/src"), "Pair.java", text);
		IFile copy = Example.copy(pair, project.getFolder("test/check/copy"));
		RCFDBController.initcopy(pair, copy);
		IDocument pairDocument = new Document(text);
		AnnotationModel pairModel = new AnnotationModel();
		pairModel.connect(pairDocument);
		MatchCalculator calculator = new MatchCalculator(pairModel, copy);
		calculator.refreshMarkers(pairDocument);
		Example.edit(pairDocument, "getX() { return x", "getX() { return -x");
		// After the first edit only get's body is followed by the closing brace of the class, so
		// this changes get alone.
		Example.edit(pairDocument, "return x; }\n}", "return x + 1; }\n}");
		Example.save(copy, pairDocument);
		calculator.refreshMarkers(pairDocument);
		assertEquals(Arrays.asList("get: Method changed", "getX: Method changed"), texts(pairModel));
	}

	private static List<String> texts(AnnotationModel model) {
		List<String> texts = new ArrayList<String>();
		for (Iterator<?> annotations = model.getAnnotationIterator(); annotations.hasNext();)
			texts.add(((org.eclipse.jface.text.source.Annotation) annotations.next()).getText());
		// Sorted so the assertions do not depend on the model's iteration order.
		Collections.sort(texts);
		return texts;
	}
}
