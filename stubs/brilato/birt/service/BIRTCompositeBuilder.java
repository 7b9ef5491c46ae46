// Stand-in for the BIRT chart composite builder (BIRT renders charts; not rebuilt): the composite it
// builds names the chart functions of the preference node/key and draws no chart.
package brilato.birt.service;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IEclipsePreferences.IPreferenceChangeListener;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/**
 * build() wraps a label in a group titled with the module and shows the node/key preference,
 * semicolons as commas. A node listener re-shows it on the UI thread when the key changes and is
 * removed on dispose. Module bindings are ignored.
 */
public class BIRTCompositeBuilder {

	private String module;
	private String node;
	private String key;
	private Composite parent;
	private int style;

	public BIRTCompositeBuilder setModule(String module) {
		this.module = module;
		return this;
	}

	public BIRTCompositeBuilder setNode(String node) {
		this.node = node;
		return this;
	}

	public BIRTCompositeBuilder setKey(String key) {
		this.key = key;
		return this;
	}

	public BIRTCompositeBuilder setModuleBindingStructure(String moduleBindings) {
		return this;
	}

	public BIRTCompositeBuilder setParent(Composite parent) {
		this.parent = parent;
		return this;
	}

	public BIRTCompositeBuilder setStyle(int style) {
		this.style = style;
		return this;
	}

	public Composite build() {
		Composite composite = new Composite(parent, style);
		composite.setLayout(new FillLayout());
		Group group = new Group(composite, SWT.NONE);
		group.setText(module);
		group.setLayout(new FillLayout());
		Label label = new Label(group, SWT.WRAP);
		IEclipsePreferences preferences = InstanceScope.INSTANCE.getNode(node);
		IPreferenceChangeListener listener = event -> {
			if (key.equals(event.getKey()) && !label.isDisposed()) {
				label.getDisplay().asyncExec(() -> showCharts(label));
			}
		};
		preferences.addPreferenceChangeListener(listener);
		composite.addDisposeListener(event -> preferences.removePreferenceChangeListener(listener));
		showCharts(label);
		return composite;
	}

	private void showCharts(Label label) {
		if (!label.isDisposed()) {
			String charts = Platform.getPreferencesService().getString(node, key, "", null);
			label.setText("Charts (BIRT stand-in, none drawn): " + charts.replace(";", ", "));
			label.getParent().layout();
		}
	}
}
