package brilato.structure.gui.composite;

import brilato.structure.Structure;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TypedListener;

/**
 * The composite holding a structure's matrix. A click on a header raises its Selection event (text:
 * the header, x3 or c1; detail: the alternative's or criterion's index); a change of the structure
 * raises its Modify event.
 */
public class MatrixComposite extends Composite {

	public int selectionIndexAlternative = -1;
	public int selectionIndexCriterion = -1;

	public MatrixComposite(Composite parent, int style) {
		super(parent, style);
		GridLayoutFactory.fillDefaults().applyTo(this);
	}

	public void notifySelectionChange(Structure structure, Object content) {
		Event event = new Event();
		event.text = String.valueOf(content);
		event.detail = event.text.startsWith("x") ? selectionIndexAlternative : selectionIndexCriterion;
		event.data = structure;
		notifyListeners(SWT.Selection, event);
	}

	public Event generateModifyEvent(Structure structure) {
		Event event = new Event();
		event.type = SWT.Modify;
		event.widget = this;
		event.display = getDisplay();
		event.data = structure;
		return event;
	}

	public void addModifyListener(ModifyListener listener) {
		addListener(SWT.Modify, new TypedListener(listener));
	}
}
