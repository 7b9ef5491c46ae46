/*
 * Shows the ordered ranking of alternatives for the preference structure currently chosen in the
 * injected PreferencesComposite, as wrapped read-only text under a title. Each UI event about the
 * selection, experts, criteria, preferences or alternatives recomputes the text through
 * setRankingText. While a grouped update announced on GDMP/GROUP_UPDATES is running, recomputation
 * is deferred through needRefresh and done once when the group ends. The optional GDMP received at
 * construction ties the composite to one problem, and the active flag limits refreshes to when
 * that problem is, or just was, the selection.
 */
package brilato.gdmp.gui.composite;

import brilato.gdmp.GDMP;
import brilato.gdmp.gui.l10n.Messages;
import brilato.gdmp.service.IGDMPService;
import brilato.structure.Structure;
import brilato.structure.ranking.AbstractDominanceRanking;
import brilato.structure.ranking.AlternativeRanking;

import java.util.Map;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.core.runtime.Platform;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.nls.Translation;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.services.IStylingEngine;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.ResourceManager;

public class AlternativesRankingComposite extends Composite {

	private static final String ALTERNATIVES_RANKING_CLASS_COMPOSITE = "AlternativesRankingComposite";
	
	public static final int VERTICAL_MARGIN = 10;
	public static final int VERTICAL_SPACING = 5;

	private Text rankingText;
	
	private GDMP gdmp;
	/**
	 * True between the start and end events of a grouped update; while it is set, setRankingText
	 * only marks needRefresh.
	 */
	private boolean gdmpGroupUpdate;
	/**
	 * Set when a recomputation was skipped during a grouped update and cleared by each completed
	 * one; the end of a group redraws only when it is set.
	 */
	private boolean needRefresh;
	@Inject
	@Named(PreferencesComposite.PREFERENCES_CLASS_COMPOSITE)
	private PreferencesComposite preferences;
	@Inject
	private IGDMPService gdmpService;
	@Inject
	private IEclipseContext context;
	@Inject
	private IStylingEngine engine;
	@Inject
	@Translation
	private Messages messages;
	
	/**
	 * Holds the last result of currentGDMPSelected, taken on each selection event; it starts true
	 * so refreshes run before any selection event arrives.
	 */
	private boolean active = true;
	

	public AlternativesRankingComposite(Composite parent, int style) {
		super(parent, style);
		needRefresh = true;
		gdmpGroupUpdate = false;
	}

	@PostConstruct
	private void createContents(@Optional GDMP gdmp) {
		this.gdmp = gdmp;
		GridLayoutFactory.fillDefaults()
				.margins(0, VERTICAL_MARGIN)
				.spacing(0, VERTICAL_SPACING)
				.applyTo(this);

		styleComposite();
		createTitle();
		createRankingText();
		// Replaces the placeholder title text that createRankingText put into the field with the
		// computed ranking.
		setRankingText();
	}

	private void styleComposite() {
		engine.setClassname(this, ALTERNATIVES_RANKING_CLASS_COMPOSITE);
	}

	private void createTitle() {
		Label label = addWidget(new Label(this, SWT.NONE));
		GridDataFactory.swtDefaults()
				.align(SWT.CENTER, SWT.CENTER)
				.grab(true, false).applyTo(label);
		label.setText(messages.ranking);
	}

	private <T> T addWidget(T widget) {
		// Runs context injection on the new widget before returning it, so creation and layout can
		// be chained.
		ContextInjectionFactory.inject(widget, context);
		return widget;
	}

	private void createRankingText() {
		rankingText = addWidget(new Text(this, SWT.WRAP |
				SWT.BORDER | SWT.READ_ONLY));
		// The custom font is applied only when not running on Linux; on Linux the field keeps the
		// platform default.
		if(!Platform.OS_LINUX.equals(Platform.getOS()))
			rankingText.setFont(ResourceManager.getFont("Lucida Sans Unicode", 10, SWT.NORMAL));
		GridDataFactory.fillDefaults()
				.align(SWT.CENTER, SWT.CENTER)
				.minSize(50, 0)
				.grab(true, false)
				.applyTo(rankingText);
		rankingText.setText(messages.ranking);
	}

	@Inject
	@Optional
	private void subscribeTopicGDMPSelectionUpdated(@UIEventTopic("GDMP/SELECTION") Map<String, String> event) {
		setRankingText();
		// Updated after the refresh, so when this composite's problem loses the selection the
		// refresh above still runs once on the previous true value, and later calls are skipped.
		active = currentGDMPSelected();
	}

	@Inject
	@Optional
	private void subscribeTopicGDMPExpertSelectionUpdated(@UIEventTopic("GDMP/SELECTION/experts") Map<String, String> event) {
		setRankingText();
	}
	
	@Inject
	@Optional
	private void subscribeTopicGDMPCriterionSelectionUpdated(@UIEventTopic("GDMP/SELECTION/criteria") Map<String, String> event) {
		setRankingText();
	}
		
	@Inject
	@Optional
	private void subscribeTopicGDMPPreferencesUpdated(@UIEventTopic("GDMP/UPDATED/preferences") Map<String, String> event) {
		setRankingText();
	}
	
	@Inject
	@Optional
	private void subscribeTopicGDMPAlternativesUpdated(@UIEventTopic("GDMP/UPDATED/alternatives") Map<String, String> event) {
		setRankingText();
	}

	@SuppressWarnings("unused")
	@Inject
	@Optional
	private void subscribeTopicGDMPGroupUpdates(@UIEventTopic("GDMP/GROUP_UPDATES") Map<String, String> event) {
		// A missing "grouped" key parses as false, which ends the group.
		this.gdmpGroupUpdate = Boolean.parseBoolean(event.get("grouped"));
		if(!gdmpGroupUpdate && needRefresh)
			setRankingText();
	}
	
	private void setRankingText() {
		System.out.println("set ranking");
		if(currentGDMPSelected() || active) {
			if(!gdmpGroupUpdate) {
				Structure s = preferences.currentStructureSelected();
				System.out.println("2 " + s);
				AlternativeRanking[] ranking = selection(s);
				AlternativeRanking[] orderedRanking = AlternativeRanking.orderRanking(ranking);
				String text_ranking = AlternativeRanking.orderedAlternativesRankingToString(orderedRanking);
				String pretty_ranking = prettyRanking(text_ranking);
				rankingText.setText(pretty_ranking);
				// pack and requestLayout let the wrapped text resize and make the parent lay out
				// again for the new line count.
				rankingText.pack();
				rankingText.requestLayout();
				needRefresh = false;
			} else {
				needRefresh = true;
			}
		}
	}

	/**
	 * Puts a line break before a space once 13 'x' characters have been seen since the last break.
	 * For example, after the thirteenth x the next space becomes a newline followed by that space,
	 * and counting starts again from zero.
	 */
	private String prettyRanking(String text_ranking) {
		String prettyRanking = "";
		char symbol;
		int cont = 0;
		for(int i = 0; i < text_ranking.length(); i++) {
			symbol = text_ranking.charAt(i);
			if(symbol == ' ' && cont == 13) {
				cont = 0;
				prettyRanking = prettyRanking + '\n';
			} else if(symbol == 'x') {
				cont++;
			}
			prettyRanking = prettyRanking + symbol;
		}
		return prettyRanking;
	}

	private boolean currentGDMPSelected() {
		// A composite with no bound problem never counts as selected.
		if(gdmp != null) {
			if(gdmp.equals(gdmpService.getSelection()))
				return true;
		}
		return false;
	}

	private static AlternativeRanking[] selection(Structure preference) {
		// Builds a dominance ranking from the structure and returns its per-alternative entries,
		// which setRankingText then orders.
		AbstractDominanceRanking ranking = preference.createRanking();
		return ranking.getAlternativesRanking();
	}
}
