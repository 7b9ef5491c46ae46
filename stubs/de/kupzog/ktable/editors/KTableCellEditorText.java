// Stand-in for KTableCellEditorText (de.kupzog.ktable.editors), not on Maven Central: only the members this project calls.
package de.kupzog.ktable.editors;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableCellEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/** A Text over the cell: Enter or focus-out stores the typed String, Escape cancels. */
public class KTableCellEditorText extends KTableCellEditor {

	@Override
	protected Control createControl(KTable table, Object content) {
		Text text = new Text(table, SWT.SINGLE | SWT.CENTER);
		text.setText(content == null ? "" : content.toString());
		text.selectAll();
		text.addListener(SWT.FocusOut, e -> close(text.getText()));
		text.addListener(SWT.Traverse, e -> {
			if (e.detail == SWT.TRAVERSE_RETURN || e.detail == SWT.TRAVERSE_ESCAPE) {
				e.doit = false;
				close(e.detail == SWT.TRAVERSE_RETURN ? text.getText() : null);
			}
		});
		return text;
	}
}
