/*
 * Holds icon image paths filled per locale through @Translation injection. Parts pass fields such
 * as empty_view to plug-in image lookups, so each value names an image resource.
 */
package brilato.gdmp.gui.icons;

public class Icons {
	// Views
	public String experts;
	public String alternatives;
	public String criteria;
	public String domains;

	// Generic
	public String save;
	public String add;
	public String new_gdmp;
	public String select_gdmp;
	public String remove;
	public String modify_preferences;
	public String generate;
	public String complete;
	public String collective;

	public String empty_view;

	public String table;
	public String domain;
}
