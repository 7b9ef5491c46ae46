package brilato.structure.gui.composite;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/** Shows a structure in a {@link MatrixComposite}: createComposite, then createContents, then setElements. */
public abstract class StructureComposite {

	protected MatrixComposite domainComposite;
	protected List<String> alternatives;
	protected List<String> criteria;

	public void createComposite(Composite parent) {
		domainComposite = new MatrixComposite(parent, SWT.NONE);
	}

	public MatrixComposite getDomainComposite() {
		return domainComposite;
	}

	public abstract void createContents();

	/** The structure, the alternatives and the criteria. */
	public abstract void setElements(Object... elements);

	public abstract void setEditable(boolean editable);

	public abstract void setSelectionIndexAlternative(int selectionIndex);

	public abstract void setSelectionIndexCriterion(int selectionIndex);
}
