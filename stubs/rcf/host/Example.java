package rcf.host;

import java.io.ByteArrayInputStream;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationModel;

import rcf.core.RCFChange;
import rcf.core.RCFDBController;
import rcf.core.RCFFile;
import rcf.track.core.MatchCalculator;
import rcf.utils.GlobalConfig;
import rcf.utils.SerialiseHelper;

/**
 * Plays the IDE and its user: links copies of two related classes to their originals, edits a
 * copy as in an editor, checks it, renames it and reloads the store. Run inside EclipseHost.
 */
public class Example {

	public static final String ACCOUNT = "package bank;\n\npublic class Account {\n\tprivate Bank bank;\n\tprivate int balance;\n"
			+ "\tprivate String owner;\n\n\tpublic void deposit(int amount) {\n\t\tbalance = balance + amount;\n\t}\n\n"
			+ "\tpublic int getBalance() {\n\t\treturn balance;\n\t}\n\n\tpublic String describe() {\n"
			+ "\t\treturn owner + \" at \" + bank;\n\t}\n}\n";
	public static final String BANK = "package bank;\n\npublic class Bank {\n\tprivate Account account;\n\tprivate String name;\n"
			+ "\tprivate String city;\n\n\tpublic void open(Account opened) {\n\t\taccount = opened;\n\t}\n\n"
			+ "\tpublic String getName() {\n\t\treturn name;\n\t}\n}\n";

	public static void main(String[] args) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(GlobalConfig.projectName);
		IFile[] files = link(project.getFolder("example/src/bank"), project.getFolder("example/copy/bank"));
		for (IFile copy : new IFile[] { files[1], files[3] }) {
			RCFFile original = RCFDBController.getRCFRootFIle(copy);
			System.out.println("1. " + original.getFile().getFullPath() + " relationships " + original.getRelationships()
					+ ", groups " + original.getGroups() + ", object variables " + original.getObjectVars());
		}

		IDocument document = new Document(ACCOUNT);
		AnnotationModel model = new AnnotationModel();
		model.connect(document);
		MatchCalculator calculator = new MatchCalculator(model, files[1]);
		calculator.refreshMarkers(document);
		print("2. opened", model);

		editAccount(document);
		save(files[1], document);
		calculator.refreshMarkers(document);
		print("3. after editing", model);
		System.out.println("3. changes recorded on the original:" + messages(RCFDBController.getRCFRootFIle(files[1])));
		calculator.refreshMarkers(document);
		print("3. checked again", model);

		changeRelated(files[3]);
		edit(document, ";\n\tprivate int", " = new Bank();\n\tprivate int");
		save(files[1], document);
		calculator.refreshMarkers(document);
		print("4. the related class Bank changed its method open, then the field bank changed", model);

		IFile renamed = prepare(project.getFolder("example/copy/bank"), "Savings.java");
		files[1].move(renamed.getFullPath(), true, null);
		SerialiseHelper.rename(files[1].getLocation().toString(), renamed.getLocation().toString());
		System.out.println("5. " + renamed.getFullPath() + " is linked to " + RCFDBController.getRCFRootFIle(renamed).getFile().getFullPath());

		RCFFile reloaded = RCFDBController.getRCFRootFilewithLoad(renamed);
		System.out.println("6. reloaded: " + renamed.getFullPath() + " is linked to " + reloaded.getFile().getFullPath()
				+ " with the changes" + messages(reloaded));
	}

	/**
	 * Starts an empty store, writes Account and Bank to one folder, copies them to another and
	 * links each copy to its original: gives the original and copy of Account, then of Bank.
	 */
	public static IFile[] link(IFolder originals, IFolder copies) throws Exception {
		SerialiseHelper.clearFiles();
		RCFDBController.clearAll();
		IFile account = write(originals, "Account.java", ACCOUNT);
		IFile bank = write(originals, "Bank.java", BANK);
		IFile[] files = { account, copy(account, copies), bank, copy(bank, copies) };
		RCFDBController.initcopy(files[0], files[1]);
		RCFDBController.initcopy(files[2], files[3]);
		return files;
	}

	/**
	 * Changes the body of deposit and the field balance, and removes describe.
	 */
	public static void editAccount(IDocument document) throws Exception {
		edit(document, "balance + amount", "balance + amount * 2");
		edit(document, ";\n\tprivate String", " = 10;\n\tprivate String");
		edit(document, "\n\tpublic String describe() {\n\t\treturn owner + \" at \" + bank;\n\t}\n", "");
	}

	/**
	 * Opens the copy of Bank, changes its method open, saves and checks it.
	 */
	public static void changeRelated(IFile bankCopy) throws Exception {
		IDocument document = new Document(BANK);
		AnnotationModel model = new AnnotationModel();
		model.connect(document);
		MatchCalculator calculator = new MatchCalculator(model, bankCopy);
		calculator.refreshMarkers(document);
		edit(document, "account = opened;", "account = opened == null ? new Account() : opened;");
		save(bankCopy, document);
		calculator.refreshMarkers(document);
	}

	/**
	 * A fresh handle for the file: its folder made, an earlier file removed.
	 */
	public static IFile prepare(IFolder folder, String name) throws Exception {
		folder.getLocation().toFile().mkdirs();
		folder.getProject().refreshLocal(IResource.DEPTH_INFINITE, null);
		IFile file = folder.getFile(name);
		if (file.exists())
			file.delete(true, null);
		return file;
	}

	public static IFile write(IFolder folder, String name, String text) throws Exception {
		IFile file = prepare(folder, name);
		file.create(new ByteArrayInputStream(text.getBytes()), true, null);
		return file;
	}

	public static IFile copy(IFile file, IFolder folder) throws Exception {
		IFile copy = prepare(folder, file.getName());
		file.copy(copy.getFullPath(), true, null);
		return copy;
	}

	/**
	 * Replaces the first occurrence of a text, as a user types it.
	 */
	public static void edit(IDocument document, String text, String replacement) throws Exception {
		document.replace(document.get().indexOf(text), text.length(), replacement);
	}

	public static void save(IFile file, IDocument document) throws Exception {
		file.setContents(new ByteArrayInputStream(document.get().getBytes()), true, false, null);
	}

	static void print(String title, AnnotationModel model) {
		System.out.println(title + ":" + (model.getAnnotationIterator().hasNext() ? "" : " no annotation"));
		for (Iterator<Annotation> annotations = model.getAnnotationIterator(); annotations.hasNext();) {
			Annotation annotation = annotations.next();
			System.out.println("   " + annotation.getType() + " \"" + annotation.getText() + "\" at "
					+ model.getPosition(annotation).getOffset());
		}
	}

	static String messages(RCFFile file) {
		StringBuilder messages = new StringBuilder();
		for (String group : file.getChanges().keySet())
			for (RCFChange change : file.getChanges().get(group))
				messages.append("\n   ").append(group).append(": ").append(change.getMessage());
		return messages.toString();
	}
}
