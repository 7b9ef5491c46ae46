/*
 * Holds the preference node path, the keys for module bindings and chart functions, and the
 * separator string paired with each key.
 */
package brilato.gdmp.gui.preferences;

public interface PreferenceConstants {

    static final String NODEPATH = "brilato.gdmp.gui";
    static final String MODULE_BINDINGS_KEY = "module.bindings";
    static final String MODULE_BINDING_SEPARATOR = ";";
    static final String GDMP_CHART_FUNCTIONS_KEY = "gdmp.chart.functions";
    static final String CHARTS_SEPARATOR = ";";

}
