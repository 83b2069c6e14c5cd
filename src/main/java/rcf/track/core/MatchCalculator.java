/*
 * Keeps editor annotations in step with differences between the stored AST nodes of a file's RCF
 * record and the nodes now in the source. The document-level refreshMarkers walks every stored key
 * and first removes the old annotations for that member. It then adds a "changed" marker when the
 * stored and current subtrees differ, or a "removed" marker when no current node exists. Each
 * difference is also recorded as an RCFChange in the root RCF file, whose addChange supplies the
 * position the marker is placed at. Changed markers may be prefixed with the inter-class note from
 * InterClassGroupProcessor.
 */
package rcf.track.core;

import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.dom.ASTMatcher;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;

import rcf.assist.RCFMarkerAnnotation;
import rcf.core.RCFChange;
import rcf.core.RCFDBController;
import rcf.core.RCFException;
import rcf.core.RCFFile;
import rcf.utils.ParseHelper;

public class MatchCalculator {

	IAnnotationModel model = null;
	IFile file = null;
	/**
	 * Last document seen; the whole-file refresh compares it by identity to decide whether stored
	 * positions must be attached.
	 */
	IDocument document = null;

	public MatchCalculator(IAnnotationModel model, IFile file) {
		this.file = file;
		this.model = model;
	}

	/**
	 * Only RCFMarkerAnnotation instances of type "rcfannotation" count, so other annotations in
	 * the model are left alone by the removal loops.
	 */
	private boolean iSCurrentSession(Annotation annotation) {
		if (annotation instanceof RCFMarkerAnnotation) {
			if (annotation.getType().equals("rcfannotation"))
				return true;
		}
		return false;
	}

	/**
	 * Matches the node's exact name, which follows any inter-class text ("Type--> {...} ") and
	 * ends at the first colon.
	 */
	private boolean isSameAnnotation(Annotation annotation, ASTNode dbNode) {
		if (model == null || dbNode == null)
			return false;
		String nameStart = "";

		if (dbNode instanceof MethodDeclaration) {
			nameStart = (((MethodDeclaration) dbNode).getName())
					.getFullyQualifiedName();
		}
		if (dbNode instanceof VariableDeclarationFragment) {
			nameStart = (((VariableDeclarationFragment) dbNode).getName())
					.getFullyQualifiedName();
		}
		// For example, "Account--> { x} deposit: Method changed" keeps "deposit: Method changed"
		// and compares "deposit". With no "} " in the text, lastIndexOf gives -1 and the whole
		// text is used. Node kinds other than the two above leave nameStart empty.
		String text = annotation.getText();
		text = text.substring(text.lastIndexOf("} ") + 1).trim();
		if (text.split(":")[0].equals(nameStart))
			return true;
		else
			return false;
	}

	public void refreshMarkers(String key, MethodDeclaration decl_db,
			MethodDeclaration decl_file) throws RCFException {

		// ASTMatcher compares the two subtrees node by node; if they match, nothing is added,
		// since the caller has already removed the old markers.
		if (!decl_db.subtreeMatch(new ASTMatcher(), decl_file)) {

			String str = "";

			ASTNode node = decl_file.getParent();

			RCFFile rcfFile = RCFDBController.getRCFFIle(file);

			// The return type is used as the other class only when the parent is a method
			// declaration, and its inter-class note becomes the marker prefix; otherwise the
			// prefix stays empty.
			if (node instanceof MethodDeclaration) {
				String type = ((MethodDeclaration) node).getReturnType2()
						.toString();
				// Relationships are calculated on rcfFile before RelatationShipProcessor reads them
				// and stores its groups.
				ParseHelper.calculateRelationships(rcfFile);
				new RelatationShipProcessor(file);
				InterClassGroupProcessor inter = new InterClassGroupProcessor(
						type, file.getName());
				str = inter.getMessage();

			}

			// Create a new marker
			RCFMarkerAnnotation marker = null;
			try {

				Position position = new Position(decl_file.getStartPosition(),
						0);
				RCFFile rFile = RCFDBController.getRCFRootFIle(file);
				RCFChange change = new RCFChange(
						decl_db.getName().getFullyQualifiedName()
								+ ": Method Changed");
				change.setPosition(position);
				// The root file's addChange returns the position the marker is placed at, which
				// can differ from the one built above; the same change is also stored in this
				// file's RCF record under the same key.
				position = rFile.addChange(key, change);

				rcfFile.addChange(key, change);
				marker = new RCFMarkerAnnotation(
						"rcfannotation",
						str + decl_db.getName().getFullyQualifiedName()
								+ ": Method changed", file);
				marker.setQuickFixable(true);
				model.addAnnotation(marker, position);
				addPostionUpater(key, position);
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
	}

	public void refreshMarkers(String key,
			VariableDeclarationFragment decl_db,
			VariableDeclarationFragment decl_file) throws RCFException {

		if (!decl_db.subtreeMatch(new ASTMatcher(), decl_file)) {

			String str = "";

			ASTNode node = decl_file.getParent();

			RCFFile rcfFile = RCFDBController.getRCFFIle(file);



			// The declared type of the enclosing field names the class whose inter-class note
			// prefixes the marker.
			if (node instanceof FieldDeclaration) {
				String type = ((FieldDeclaration) node).getType().toString();
				ParseHelper.calculateRelationships(rcfFile);
				new RelatationShipProcessor(file);
				InterClassGroupProcessor inter = new InterClassGroupProcessor(
						type, file.getName());
				str = inter.getMessage();

			}

			// Create a new marker
			RCFMarkerAnnotation marker = null;
			try {

				Position position = new Position(decl_file.getStartPosition(),
						0);
				RCFFile rFile = RCFDBController.getRCFRootFIle(file);
				RCFChange change = new RCFChange(
						decl_db.getName().getFullyQualifiedName()
								+ ": Field Changed");
				change.setPosition(position);
				position = rFile.addChange(key, change);
				// Unlike the method case, the per-file record stores this change under the current
				// fragment's identifier rather than under key.
				rcfFile.addChange(decl_file.getName().getIdentifier(), change);
				marker = new RCFMarkerAnnotation(
						"rcfannotation",
						str + decl_db.getName().getFullyQualifiedName()
								+ ": Field Changed", file);
				marker.setQuickFixable(true);
				model.addAnnotation(marker, position);
				addPostionUpater(key, position);
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Checks the whole file. The check positions join the document the first time it is seen, so
	 * that its edits move them; then each key's stored node is compared with the node now at the
	 * key's position.
	 */
	public void refreshMarkers(IDocument document) throws RCFException, BadLocationException {
		// Positions are attached only when a different document instance arrives, so repeated
		// calls on the same document do not add them twice.
		if (this.document != document) {
			this.document = document;
			for (Position position : RCFDBController.getLinkedPositions(file).values())
				document.addPosition(position);
		}
		RCFFile rFile = RCFDBController.getRCFRootFIle(file);
		for (String key : rFile.getKeys()) {
			// No node at the key's position means the member no longer exists, so the removal
			// overload is used instead.
			ASTNode curnNode = RCFDBController.getJavaElement(file, key);
			if (curnNode != null)
				refreshMarkers(key, rFile.getKeyNodes().get(key), curnNode, document);
			else
				refreshMarkers(key, rFile.getKeyNodes().get(key), document);
		}
	}

	public void refreshMarkers(String key, ASTNode dbNode, ASTNode curnNode,
			IDocument document) {

		this.document = document;

		// remove previous annotations of this node
		Iterator<Annotation> annotations = model.getAnnotationIterator();

		while (annotations.hasNext()) {
			Annotation annotation = annotations.next();
			if (iSCurrentSession(annotation)) {
				if (isSameAnnotation(annotation, dbNode))
					model.removeAnnotation(annotation);
			}
		}

		try {
			// A method paired with a field, or any other pair of node kinds, only has its old
			// markers removed.
			if (dbNode instanceof MethodDeclaration
					&& curnNode instanceof MethodDeclaration)
				refreshMarkers(key, (MethodDeclaration) dbNode,
						(MethodDeclaration) curnNode);
			else if (dbNode instanceof VariableDeclarationFragment
					&& curnNode instanceof VariableDeclarationFragment)
				refreshMarkers(key, (VariableDeclarationFragment) dbNode,
						(VariableDeclarationFragment) curnNode);
		} catch (RCFException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Marks a stored member that has no current node as removed, at the stored node's start
	 * offset; the root RCF file records the change and gives the final marker position.
	 */
	public void refreshMarkers(String key, ASTNode dbNode, IDocument document) {

		this.document = document;

		Iterator<Annotation> annotations = model.getAnnotationIterator();

		// remove previous annotations of this node
		while (annotations.hasNext()) {
			Annotation annotation = annotations.next();
			if (iSCurrentSession(annotation)) {
				if (isSameAnnotation(annotation, dbNode))
					model.removeAnnotation(annotation);
			}
		}

		RCFMarkerAnnotation marker = null;

		try {
			String name = "";
			if (dbNode instanceof MethodDeclaration) {
				name = getId((MethodDeclaration) dbNode);
				RCFFile rFile = RCFDBController.getRCFRootFIle(file);
				Position position = new Position(dbNode.getStartPosition(), 0);
				RCFChange change = new RCFChange(
						((MethodDeclaration) dbNode).getName()
								.getFullyQualifiedName() + ":method removed");
				change.setPosition(position);

				position = rFile.addChange(key, change);

				// Create a new marker
				marker = new RCFMarkerAnnotation("rcfannotation",
						(((MethodDeclaration) dbNode).getName()
								.getFullyQualifiedName() + ":Method removed"),
						file);
				marker.setQuickFixable(true);
				model.addAnnotation(marker, position);
			} else if (dbNode instanceof VariableDeclarationFragment) {
				name = getId((VariableDeclarationFragment) dbNode);
				RCFFile rFile = RCFDBController.getRCFRootFIle(file);
				Position position = new Position(dbNode.getStartPosition(), 0);
				RCFChange change = new RCFChange(
						((VariableDeclarationFragment) dbNode).getName()
								.getFullyQualifiedName()
								+ ":variable removed");
				change.setPosition(position);
				position = rFile.addChange(key, change);
				// Create a new marker
				marker = new RCFMarkerAnnotation("rcfannotation",
						(((VariableDeclarationFragment) dbNode).getName()
								.getFullyQualifiedName() + ":variable removed"),
						file);
				marker.setQuickFixable(true);
				model.addAnnotation(marker, position);
			}

		} catch (CoreException e) {
			e.printStackTrace();
		} catch (RCFException e) {
			e.printStackTrace();
		}
	}

	void addPostionUpater(String key, Position position) {
	}

	private String getId(VariableDeclarationFragment dbNode) {
		return dbNode.getName().getIdentifier();

	}

	private String getId(MethodDeclaration dbNode) {
		return dbNode.getName().getIdentifier();
	}

}
