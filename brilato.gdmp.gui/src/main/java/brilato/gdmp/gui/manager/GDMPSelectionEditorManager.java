/*
 * Keeps the shared part stack showing either a logo part, when the service has no selection, or an
 * editor part for the selected model file. layout reads the service selection and passes it to
 * setGDMP. setGDMP hides the part for the old selection, stores the new one, then shows or creates
 * the matching part and swaps the stack's title tag. Editor parts are matched to models by a
 * "file" entry in their persisted state, which is written when the part is created. Every lookup
 * targets the part named by the selection field, so that field must change between hiding and
 * showing.
 */
package brilato.gdmp.gui.manager;

import brilato.gdmp.GDMP;
import brilato.gdmp.gui.part.GDMPPart;
import brilato.gdmp.gui.part.LogoPart;
import brilato.gdmp.service.IGDMPService;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MPartStack;
import org.eclipse.e4.ui.model.application.ui.basic.MStackElement;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.EPartService.PartState;

public class GDMPSelectionEditorManager {
	private static final String GDMP_PARTSTACK = "brilato.gdmp.partstack";
	private static final String PART_STACK_WITH_TITLE = "MPartStackWithTitle";
	private static final String PART_STACK_WITHOUT_TITLE = "MPartStackWithoutTitle";
	private GDMP selection = null;

	@Inject private EPartService partService;
	@Inject private EModelService modelService;
	@Inject private MApplication application;

	@Inject private IGDMPService gdmpService;
	
	private boolean openPart() {
		// True when the stack holds at least one part; other stack elements are not counted.
		if(getGDMPPartStack().getChildren().stream().filter(element -> element instanceof MPart).count() > 0L){
			return true;
		}
		return false;
	}

	private MPartStack getGDMPPartStack() {
		return (MPartStack) modelService.find(GDMP_PARTSTACK, application);
	}

	private boolean differentSelection(GDMP newSelection) {
		if (selection == null && newSelection == null)
			return false;
		// Exactly one side is null here, which counts as a change.
		if (selection == null || newSelection == null){
			return true;
		}
		return !selection.equals(newSelection);
	}

	private void hideSelection() {
		MPart part = getCurrentPart();
		if(part != null){
			// A forced hide removes the part from the model instead of leaving it hidden in the
			// stack.
			partService.hidePart(part, true);
		}
	}

	private MPart getCurrentPart() {
		return selection == null ? getLogoPart() : getGDMPPart();
	}
	
	private MPart getLogoPart() {
		List<MPart> parts = searchPartsByID(LogoPart.ID);
		return parts.isEmpty() ? null : parts.get(0);
	}

	private MPart getGDMPPart() {
		// Assumes a non-null selection with a non-null file; the file path is the key that
		// createGDMPPart writes into persisted state.
		String selectionFile = selection.getFile();
		for(MPart part: searchPartsByID(GDMPPart.ID)){
			String partFile = part.getPersistedState().get("file");
			if(selectionFile.equals(partFile)){
				return part;
			}
		}
		return null;
	}
	
	private MPart getOrCreateCurrentPart(){
		MPart result = getCurrentPart();
		if(result == null){
			result = createCurrentPart();
		}
		return result;
	}

	private MPart createCurrentPart() {
		return selection == null ? createLogoPart() : createGDMPPart();
	}

	private MPart createLogoPart() {
		MPart result = partService.createPart(LogoPart.ID);
		getGDMPPartStack().getChildren().add(result);
		return result;
	}

	/**
	 * Parts that were hidden without being removed stay in the model but are no longer rendered,
	 * and are dropped here.
	 */
	private List<MPart> searchPartsByID(String id) {
		return modelService.findElements(application, id, MPart.class, null).stream()
				.filter(element -> element.isToBeRendered())
				.collect(Collectors.toList());
	}

	private MPart createGDMPPart() {
		MPart part = partService.createPart(GDMPPart.ID);
		part.getPersistedState().put("file", selection.getFile());
		part.setLabel(selection.getSimpleName());
		getGDMPPartStack().getChildren().add(part);
		return part;
	}

	private void showSelection() {
		partService.showPart(getOrCreateCurrentPart(), PartState.VISIBLE);
	}

	private void setTitleSize() {
		@SuppressWarnings("unchecked")
		List<String> tags = getGDMPPartStack().getTags();
		// Example: with a model selected, the without-title tag is removed and the with-title tag
		// is added once; with no selection, the reverse.
		tags.remove(selection == null ? PART_STACK_WITH_TITLE : PART_STACK_WITHOUT_TITLE);
		String tag = selection == null ? PART_STACK_WITHOUT_TITLE : PART_STACK_WITH_TITLE;
		if(!tags.contains(tag)){
			tags.add(tag);
		}
		// The current part is activated without requesting focus, then activation is handed back
		// to the part that was active before.
		MPart part = partService.getActivePart();
		partService.activate(getOrCreateCurrentPart(), false);
		partService.activate(part);
	}
	
	public void closeGDMPEditor(String file) {
		if(file != null){
			MPart part = searchGDMPPart(file);
			if(part != null){
				// Plain hide, unlike the forced hide used when switching selection.
				partService.hidePart(part);
			}
		}
	}
	
	private MPart searchGDMPPart(String file) {
		for(MPart part: searchPartsByID(GDMPPart.ID)){
			String partFile = part.getPersistedState().get("file");
			if(file.equals(partFile)){
				return part;
			}
		}
		return null;
	}

	public void closeAllEditors() {
		// Rendered editors are hidden first; then every stack child with the editor ID is removed,
		// rendered or not.
		searchPartsByID(GDMPPart.ID).forEach(partService::hidePart);
		List<MStackElement> elements = getGDMPPartStack().getChildren();
		List<?> gdmpParts = elements.stream().filter(element -> GDMPPart.ID.equals(element.getElementId())).collect(Collectors.toList());
		elements.removeAll(gdmpParts);
		gdmpParts.clear();
	}

	public void layout() {
		setGDMP(gdmpService.getSelection());
	}

	private void setGDMP(GDMP newSelection) {
		boolean isOpen = false;
		// Runs when the stack holds no part yet, or when the new selection differs. Selecting the
		// same model again, or null twice, while a part is open does nothing.
		if(!(isOpen = openPart()) || (isOpen && differentSelection(newSelection))){
			hideSelection();
			selection = newSelection;
			showSelection();
			setTitleSize();
		}
	}
}
