/*
 * Wizard page that lists the name of each registered structure and stores the id matching the
 * selected name into the model. It reuses ElementWizardPage only as a base type: it overrides
 * configWizardPage and createControl without calling super, so no text field, decorator or table
 * is built. The element hooks are empty because nothing here uses them. The page becomes complete
 * once a list entry is selected.
 */
package brilato.gdmp.gui.wizard.page;

import brilato.gdmp.GDMP;
import brilato.gdmp.gui.l10n.Messages;
import brilato.structure.definition.EElements;
import brilato.structure.definition.StructureRegistry;
import brilato.structure.service.IStructureService;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.e4.core.services.nls.Translation;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;

public class TypeOfInformationPage extends ElementWizardPage {

	/**
	 * This class's own container, separate from the parent's private one, and it is the control
	 * handed to setControl.
	 */
	private Composite container;
	private List avaiableInformationList;
	@Inject
	@Translation
	protected Messages messages;
	@Inject
	private IStructureService structureService;
	@Inject
	private GDMP gdmp;

	/**
	 * No element list is needed because the page stores a single structure id.
	 */
	@Override
	void initElement() {

	}

	@Override
	@PostConstruct
	public void configWizardPage() {

		setTitle(messages.element_wizard_page_information);
		setDescription(messages.element_wizard_page_information_description);

	}

	/**
	 * Completeness is computed immediately, so the page starts incomplete until the user selects
	 * an entry.
	 */
	@Override
	public void createControl(Composite parent) {

		createWizardPageContainer(parent);
		createPaintListenerForWizardPageContainer();
		createInformationComposite();

		setControl(container);

		computePageComplete();

	}

	private void createWizardPageContainer(Composite parent) {

		container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		container.setLayout(layout);

	}

	private void createPaintListenerForWizardPageContainer() {

		PaintListener listener = new PaintListener() {

			@Override
			public void paintControl(PaintEvent e) {

				if (inValidShell()) {

					setSize();

				}

			}

		};

		container.addPaintListener(listener);

	}

	private boolean inValidShell() {

		if (getSize() != null) {

			return true;

		}

		return false;

	}

	private Point getSize() {

		return getShell().getSize();

	}

	private void setSize() {

		Point currentSize = getSize();
		if (currentSize.x != WIDTH || currentSize.y != HEIGHT) {

			getShell().setSize(WIDTH, HEIGHT);

		}

	}

	private void createInformationComposite() {

		// Without SWT.MULTI the list allows one selection, so getSelection()[0] below is the
		// chosen name.
		avaiableInformationList = new List(container, SWT.BORDER | SWT.READ_ONLY);

		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalIndent = HORIZONTAL_INDENT;

		avaiableInformationList.setLayoutData(gd);

		setInputList();

		avaiableInformationList.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				// Maps the displayed name back to a registry id through the service before storing
				// it in the model.
				gdmp.setStructure(structureService.getRegistryIdByName(avaiableInformationList.getSelection()[0]));
				computePageComplete();

			}

		});

	}

	private void setInputList() {

		// The list shows names in the order in which the service returns the ids.
		for (String id : structureService.getIds()) {

			StructureRegistry registry = structureService.getRegistry(id);
			avaiableInformationList.add(registry.getElement(EElements.name));

		}

	}

	/**
	 * Returns empty strings from these hooks because the parent code that would use them never
	 * runs for this page.
	 */
	@Override
	String getNLSName() {

		return "";

	}

	@Override
	String getField() {

		return "";

	}

	@Override
	String getElementPrefix() {

		return "";

	}

	@Override
	void computePageComplete() {

		// A selection index of -1 means nothing is selected.
		setPageComplete(avaiableInformationList.getSelectionIndex() != -1 ? true : false);

	}

}
