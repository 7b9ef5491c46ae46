package brilato.gdmp.service;

import brilato.domain.Domain;
import brilato.gdmp.GDMP;
import brilato.structure.Structure;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * The open GDMPs and the selection. The selection is also the {@link GDMP} of the application context,
 * the selected elements its variables SELECTED_EXPERT, SELECTED_CRITERION, SELECTED_ALTERNATIVE and
 * SELECTED_DOMAIN. Every change posts a GDMP/... event whose data map holds GDMP = its topic.
 */
public interface IGDMPService {

	GDMP getSelection();

	/** Selects a GDMP, registering it among the open ones; posts GDMP/SELECTION. */
	void setSelection(GDMP gdmp);

	String getSelectedExpert();

	String getSelectedCriterion();

	String getSelectedAlternative();

	void setSelectedExpert(String expert);

	void setSelectedCriterion(String criterion);

	void setSelectedAlternative(String alternative);

	void setSelectedDomain(Domain domain);

	/** The open GDMPs by file. */
	Map<String, GDMP> getProblems();

	/** Opens a GDMP: the one already open from its file, else this one, given a structure per expert and criterion when it has none; selects it. */
	GDMP open(GDMP gdmp);

	/** Reads a GDMP from a file path or a URL. */
	GDMP read(String file) throws IOException;

	boolean save(GDMP gdmp);

	boolean saveAll(List<GDMP> gdmps);

	void notifyModifyExpertPreferences(GDMP gdmp, String expert);

	void setDomainPreference(Domain domain, Structure structure, int row, int col);

	/** Adds an expert, criterion or alternative (field) to the selected GDMP, with its structures. */
	boolean add(String field, String element);

	boolean addDomain(Domain domain);

	/** Removes an expert, criterion, alternative or domain (field) of the selected GDMP, with its structures. */
	boolean remove(String field, Object element);
}
