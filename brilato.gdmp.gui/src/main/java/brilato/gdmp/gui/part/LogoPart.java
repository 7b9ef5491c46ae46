/*
 * Placeholder part that the selection manager shows in the editor stack when no model is selected.
 * Its parent gets a single-column grid with one label, centered both ways, that shows the
 * empty-view image from this plug-in.
 */
package brilato.gdmp.gui.part;

import brilato.gdmp.gui.icons.Icons;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.e4.core.services.nls.Translation;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.wb.swt.ResourceManager;

public class LogoPart {
	public static final String ID = "brilato.gdmp.logo.partdescriptor";
	
	private static final String PLUGIN_ID = "brilato.gdmp.gui";
	private Composite parent;
	@Inject @Translation private Icons icons;
	
	@PostConstruct
	public void createControls(Composite parent) {
		this.parent = parent;
		setLayout();
		addImage();
	}
	
	private void setLayout() {
		GridLayoutFactory.fillDefaults().applyTo(parent);
	}
	
	private void addImage(){
		Label label = new Label(parent, SWT.NONE);
		GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, true).applyTo(label);
		// The image path comes from the localized Icons field and is resolved against this
		// plug-in's bundle.
		label.setImage(ResourceManager.getPluginImage(PLUGIN_ID, icons.empty_view));
	}
}
