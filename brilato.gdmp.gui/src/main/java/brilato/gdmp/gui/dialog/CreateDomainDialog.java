/*
 * A title-area dialog that lets the user pick which domain type to add to the selected decision
 * problem. It lists the registry names of the domains in the problem's structure, and the OK
 * button is enabled only while a row is selected. On OK, it maps the chosen name back to a
 * registry id and asks the domain GUI service for that domain's own dialog. It injects that dialog
 * with a child context carrying the problem's existing domains and opens it. getDomain then
 * returns the domain built there, or null if that inner dialog was cancelled.
 */
package brilato.gdmp.gui.dialog;

import brilato.domain.Domain;
import brilato.domain.gui.dialog.DomainDialog;
import brilato.domain.gui.service.IDomainGUIService;
import brilato.domain.service.IDomainService;
import brilato.gdmp.gui.icons.Icons;
import brilato.gdmp.gui.l10n.Messages;
import brilato.gdmp.service.IGDMPService;
import brilato.structure.service.IStructureService;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.nls.Translation;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.e4.ui.services.IStylingEngine;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.ResourceManager;

public class CreateDomainDialog extends TitleAreaDialog{

	/**
	 * Plugin whose bundle supplies the title image.
	 */
	private static final String PLUGIN_ID = "brilato.gdmp.gui";
	private static final String DOMAINS = "domains";
	/**
	 * CSS class name that the styling engine assigns to the shell.
	 */
	private static final String DIALOG_CLASS_SHELL = "DialogClassShell";

	private Composite container;
	private List domains;
	/**
	 * Result of the inner dialog; null until OK is pressed and that dialog returns OK.
	 */
	private Domain domain;

	@Inject
	@Translation
	private Icons icons;

	@Inject
	@Translation
	private Messages messages;

	@Inject
	private IStylingEngine engine;

	@Inject
	private IStructureService structureService;
	
	@Inject
	private IGDMPService gdmpService;
	
	@Inject
	private IDomainGUIService domainGUIService;
	
	@Inject
	private IDomainService domainService;

	@Inject
	private IEclipseContext context;
	
	@Inject
	public CreateDomainDialog(@Named(IServiceConstants.ACTIVE_SHELL)Shell shell){
		super(shell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		// The layout is applied before the controls are created, so the list's GridData takes
		// effect.
		container = (Composite) super.createDialogArea(parent);
		GridLayoutFactory.swtDefaults().applyTo(container);
		styleDialog();
		createControls();
		return container;
	}

	private void styleDialog() {

		engine.setClassname(getShell(), DIALOG_CLASS_SHELL);
		getShell().setText(messages.create);
		setTitleImage(ResourceManager.getPluginImage(PLUGIN_ID, icons.domain));
		setTitle(messages.create_domain);
		setMessage(messages.select_domain_to_create, IMessageProvider.NONE);
	}

	private void createControls() {

		// The list shows one selectable name at a time; each selection change re-evaluates the OK
		// button.
		domains = new List (container, SWT.BORDER | SWT.READ_ONLY);
		GridData gd = new GridData(GridData.FILL_BOTH);
		domains.setLayoutData(gd);
		domains.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e){
				configureButtons();
			}
		});
		setInputList();
	}

	private void setInputList() {

		// The list holds display names, so createDialogChart must convert the selection back with
		// getRegistryId.
		for (String id: structureService.getDomains(gdmpService.getSelection().getStructure())){
			domains.add(domainService.getRegistryName(id));
		}
	}

	private void configureButtons() {
		if (domains.getSelectionIndex() != -1){
			getButton(IDialogConstants.OK_ID).setEnabled(true);
		}else{
			getButton(IDialogConstants.OK_ID).setEnabled(false);
		}
	}

	public Domain getDomain() {
		return domain;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent,IDialogConstants.OK_ID,"OK",true);
		createButton(parent,IDialogConstants.CANCEL_ID,"Cancel",false);
		// Called here because the OK button exists only after createButton. With no selection yet,
		// OK starts disabled.
		configureButtons();
	}

	@Override
	protected Point getInitialSize() {
		// Fixed initial size: 350 pixels wide, 500 pixels high.
		return new Point(350, 500);
	}

	@Override
	protected void okPressed() {
		// The return code is OK even when the inner dialog is cancelled, so callers must also
		// check getDomain for null.
		createDialogChart();
		setReturnCode(OK);
		close();
	}

	private void createDialogChart() {
		// OK is enabled only while a row is selected, so index 0 exists.
		String idDomain = domainService.getRegistryId(domains.getSelection()[0]);
		DomainDialog dialog = domainGUIService.createDialog(idDomain);
		// A child context keeps the "domains" value out of the parent context, while the dialog
		// still resolves services from the parent.
		IEclipseContext contextDialog = context.createChild();
		contextDialog.set(DOMAINS, gdmpService.getSelection().getDomains());
		ContextInjectionFactory.inject(dialog, contextDialog);
		// open() blocks until the inner dialog closes.
		domain = (dialog.open() == Dialog.OK ? dialog.getDomain() : null);
	}
}
