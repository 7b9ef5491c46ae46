package brilato.gdmp.gui.l10n;

public class Messages {
	
	public String id;
	public String name;
	public String font;

	public String app_files;
	public String app_valid_files;
	
	public String experts_wizard_page_title;
	public String experts_wizard_page_description;
	
	public String alternatives_wizard_page_title;
	public String alternatives_wizard_page_description;
	public String Empty_value;
	public String is_duplicated;
	public String At_least_x_values;
	public String Not_more_than_x_alternatives;
	public String Change_value_fpr_will_be_deleted;
	public String Confirm;
	
	public String wrong_file;
	
	public Messages() {
		
	}
	
}
