/*
 * Shows a two-column SWT table with one row per name in the injected MODULE_BINDING_NAMES that the
 * ASE service knows as a module binding: the name, then the comma-separated names of the functions
 * whose category equals it. The service, styling engine, id and width are injected into fields
 * before createContents runs, but the names arrive through an injected method that can run before
 * the table exists. fill therefore returns early until createContents has built the table, and
 * createContents then fills it itself.
 */
package brilato.ase.gui.composite;

import brilato.ase.Function;
import brilato.ase.service.IASEService;

import java.util.Arrays;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.ui.services.IStylingEngine;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/** Lists the module bindings named by MODULE_BINDING_NAMES, each with its functions. */
public class ModuleBindingsComposite extends Composite {

	private Table table;
	/**
	 * Empty until the names are injected, so an early fill has nothing to stream.
	 */
	private String[] names = {};

	@Inject
	private IASEService aseService;

	@Inject
	private IStylingEngine engine;

	@Inject
	@Named("MODULE_BINDINGS_COMPOSITE_ID")
	private String id;

	@Inject
	@Named("NAME_WIDTH")
	private Integer nameWidth;

	public ModuleBindingsComposite(Composite parent, int style) {
		super(parent, style);
	}

	@PostConstruct
	private void createContents() {
		setLayout(new FillLayout());
		engine.setId(this, id);
		table = new Table(this, SWT.FULL_SELECTION);
		table.setLinesVisible(true);
		// The name column takes the injected width and the functions column twice it, e.g. 100 and
		// 200 pixels.
		new TableColumn(table, SWT.LEFT).setWidth(nameWidth);
		new TableColumn(table, SWT.LEFT).setWidth(2 * nameWidth);
		fill();
	}

	@Inject
	private void setModuleBindingNames(@Named("MODULE_BINDING_NAMES") String[] names) {
		this.names = names;
		fill();
	}

	private void fill() {
		if (table == null || table.isDisposed()) {
			return;
		}
		// Clearing first makes a new injection of names replace the rows instead of appending to
		// them.
		table.removeAll();
		Arrays.stream(names).filter(aseService.getModuleBindings()::containsKey).forEach(name -> {
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(new String[] { name, aseService.getFunctions().values().stream()
					.filter(function -> function.getCategory().equals(name)).map(Function::getName)
					.collect(Collectors.joining(", ")) });
		});
	}
}
