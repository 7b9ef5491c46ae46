/*
 * Holds a flat set of public String fields, one per text key, and has no logic of its own. Nothing
 * in the class assigns a value, so each field is only filled when outside code sets it. Callers
 * read the fields directly by name.
 */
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
	/**
	 * Empty_value and the later empty_value differ only in case, so Java treats them as two
	 * separate fields, and each one must be assigned on its own.
	 */
	public String Empty_value;
	public String is_duplicated;
	/**
	 * Pairs with at_least_x_values further down. These names also differ only in case, so they are
	 * distinct fields.
	 */
	public String At_least_x_values;
	public String Not_more_than_x_alternatives;
	public String Change_value_fpr_will_be_deleted;
	public String Confirm;
	
	public String wrong_file;

	public String font_table;
	public String file;
	public String url;
	public String invalid_file;
	public String invalid_url;
	public String select_gdmp;
	public String select_gdmp_to_open;

	public String button_ok;
	public String button_cancel;
	public String button_apply;
	public String button_restore;
	public String button_select;

	public String command_executed;
	public String command_can_executed_result;
	public String refresh_command_panel;
	public String preferences_x_flush_fail;
	public String preferences_x_clear_fail;

	public String expert;
	public String experts;
	public String criterion;
	public String criteria;
	public String alternative;
	public String alternatives;
	public String domains;
	/**
	 * expert_x and criterion_x are separate fields from expert and criterion, and neither pair
	 * shares a value with the other.
	 */
	public String expert_x;
	public String criterion_x;
	public String collective;
	public String select_collective;
	public String ranking;
	public String unification;
	public String not_BLTS_domain;

	public String add_expert;
	public String remove_expert;
	public String add_criterion;
	public String remove_criterion;
	public String add_alternative;
	public String remove_alternative;
	public String add_domain;
	public String remove_domain;
	public String generate_fpr;
	public String complete_fpr;
	public String set_domains;

	public String request_element_x_name_title;
	public String request_element_x_name_message;
	public String request_element_invalid_name_empty;
	public String request_element_invalid_name_duplicated;
	public String request_element_invalid_name_character;

	public String element_wizard_page_title;
	public String element_wizard_page_description;
	public String element_wizard_page_criteria;
	public String element_wizard_page_information;
	public String element_wizard_page_information_description;
	public String empty_value;
	public String at_least_x_values;
	public String not_more_than_x_values;

	public String create;
	public String create_domain;
	public String select_domain_to_create;
	public String fuzzy_set;
	public String fuzzy_set_description;
	public String labels;
	public String domain_invalid_characters;
	public String domain_name_duplicated;
	public String domain_labels_needed;

	public String configure_gdmp;
	public String configure_gdmp_description;
	public String module_bindings;
	public String charts;

	public String preferences_wizard_page_title;
	public String preferences_wizard_page_description;
	
	/**
	 * Assigns nothing, so every field keeps Java's default of null until set, and a reader must
	 * cope with a field that is still null.
	 */
	public Messages() {
		
	}
	
}
