/*
 * Holds a group decision problem's lists and reads and writes them as a text file of key=value
 * lines. Lists change through set, which fires a property change named after the field. The
 * structure id, file and changes flag are set without events. write emits one line per
 * GDMPElements constant in enum order. read loads the lines from a URL or a plain path and hands
 * them to parse, which requires each key exactly once, checks the structure id against the
 * structure service and builds one structure per expert and criterion against the parsed domains.
 */
package brilato.gdmp;

import brilato.domain.Domain;
import brilato.structure.Structure;
import brilato.structure.service.IStructureService;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * A group decision making problem: experts give their preferences on the alternatives, one structure
 * per expert and criterion (index = expert * number of criteria + criterion). A JavaBean whose
 * lists are bound properties. Its file holds a key=value line per {@link GDMPElements}, lists joined
 * by ';'.
 */
public class GDMP {

	private static final String SEPARATOR = ";";

	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	private String file;
	private List<String> experts = new ArrayList<>();
	private List<String> alternatives = new ArrayList<>();
	private List<String> criteria = new ArrayList<>();
	private List<Domain> domains = new ArrayList<>();
	private String structure;
	/**
	 * Expert-major order: with 2 criteria, expert 1's structure for criterion 0 is at index 2.
	 * getPreference relies on this order.
	 */
	private List<Structure> preferences = new ArrayList<>();
	/**
	 * write leaves this flag untouched, so callers reset it themselves.
	 */
	private boolean changes;

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}

	/** The list of a field: experts, alternatives, criteria, domains or preferences. */
	public List<?> get(String field) {
		// valueOf throws IllegalArgumentException for a name that is not a constant. "structure"
		// is a constant but has no list, so it reaches default and throws as well.
		switch (GDMPElements.valueOf(field)) {
		case experts:
			return experts;
		case alternatives:
			return alternatives;
		case criteria:
			return criteria;
		case domains:
			return domains;
		case preferences:
			return preferences;
		default:
			throw new IllegalArgumentException(field);
		}
	}

	/** Replaces the list of a field and tells the listeners of that property. */
	@SuppressWarnings("unchecked")
	public void set(String field, List<?> list) {
		// The old list is captured before the switch so the event carries both lists.
		// PropertyChangeSupport sends nothing when old and new are equal and non-null, so passing
		// the same list, or an equal one, notifies nobody.
		List<?> old = get(field);
		switch (GDMPElements.valueOf(field)) {
		case experts:
			// The cast does not check element types, so a list of the wrong kind fails later,
			// where its elements are used.
			experts = (List<String>) list;
			break;
		case alternatives:
			alternatives = (List<String>) list;
			break;
		case criteria:
			criteria = (List<String>) list;
			break;
		case domains:
			domains = (List<Domain>) list;
			break;
		case preferences:
			preferences = (List<Structure>) list;
			break;
		default:
			throw new IllegalArgumentException(field);
		}
		changeSupport.firePropertyChange(field, old, list);
	}

	public List<String> getExperts() {
		return experts;
	}

	public List<String> getAlternatives() {
		return alternatives;
	}

	public List<String> getCriteria() {
		return criteria;
	}

	public void setCriteria(List<String> criteria) {
		set(GDMPElements.criteria.name(), criteria);
	}

	public List<Domain> getDomains() {
		return domains;
	}

	public Domain getDomain(String id) {
		return domains.stream().filter(d -> d.getId().equals(id)).findFirst().orElse(null);
	}

	/** The id of the structure registry of the preferences. */
	public String getStructure() {
		return structure;
	}

	public void setStructure(String structure) {
		this.structure = structure;
	}

	public List<Structure> getPreferences() {
		return preferences;
	}

	/** The structure of an expert on a criterion. */
	public Structure getPreference(String expert, String criterion) {
		// Both names must be in their lists, since indexOf gives -1 otherwise. With 2 criteria,
		// the expert at index 1 and the criterion at index 0 give 1 * 2 + 0 = 2.
		return preferences.get(experts.indexOf(expert) * criteria.size() + criteria.indexOf(criterion));
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	/** The file's name without its folder. */
	public String getSimpleName() {
		// Takes the text after whichever of '/' and '\\' comes last, so both separators work:
		// "a/b\\c.gdmp" gives "c.gdmp". With neither, -1 + 1 = 0 keeps the whole string.
		return file.substring(Math.max(file.lastIndexOf('/'), file.lastIndexOf('\\')) + 1);
	}

	public boolean hasChanges() {
		return changes;
	}

	public void setChanges(boolean changes) {
		this.changes = changes;
	}

	/** Whether the GDMP has changes to save. */
	public static boolean checkCanSave(GDMP gdmp) {
		// A null GDMP counts as nothing to save.
		return gdmp != null && gdmp.hasChanges();
	}

	/** Writes the GDMP to its file. */
	public void write() throws IOException {
		// EnumMap iterates in enum order, so the lines are written in GDMPElements order whatever
		// order they are put in.
		Map<GDMPElements, String> entries = new EnumMap<>(GDMPElements.class);
		entries.put(GDMPElements.experts, String.join(SEPARATOR, experts));
		entries.put(GDMPElements.alternatives, String.join(SEPARATOR, alternatives));
		entries.put(GDMPElements.criteria, String.join(SEPARATOR, criteria));
		entries.put(GDMPElements.structure, structure);
		// parse splits this line on ';' again, so each domain's text must not itself contain ';'.
		entries.put(GDMPElements.domains, domains.stream().map(Domain::toStringFile).collect(Collectors.joining(SEPARATOR)));
		// Each structure's toString is what Structure.read gets back in parse.
		entries.put(GDMPElements.preferences, preferences.stream().map(Structure::toString).collect(Collectors.joining(SEPARATOR)));
		// With no open options, Files.write creates the file or truncates it, replacing the whole
		// content.
		Files.write(Path.of(file), entries.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue())
				.collect(Collectors.toList()), StandardCharsets.UTF_8);
	}

	/**
	 * Reads a GDMP from a file path or a URL. A file (also as a file: URL) becomes the GDMP's file.
	 *
	 * @throws IOException when it cannot be read or is malformed: nothing is half read
	 */
	public static GDMP read(String location, IStructureService structureService) throws IOException {
		GDMP gdmp = new GDMP();
		// Provisional. It is replaced by the path of a file: URL, or by the absolute path in the
		// catch; any other URL keeps the location as given.
		gdmp.file = location;
		List<String> lines;
		try {
			// A location with no URL scheme throws MalformedURLException here and is read as a
			// file path in the catch.
			URL url = new URL(location);
			if ("file".equals(url.getProtocol())) {
				// toURI and Path.of can throw URISyntaxException or IllegalArgumentException,
				// which also send the location to the path branch.
				gdmp.file = Path.of(url.toURI()).toString();
			}
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))) {
				lines = reader.lines().collect(Collectors.toList());
			}
		} catch (MalformedURLException | URISyntaxException | IllegalArgumentException e) {
			gdmp.file = Path.of(location).toAbsolutePath().toString();
			// An IOException from either branch propagates as it is.
			lines = Files.readAllLines(Path.of(gdmp.file), StandardCharsets.UTF_8);
		}
		try {
			// Parsing fills a fresh object that is returned only on success, and any runtime
			// failure becomes an IOException naming the location.
			gdmp.parse(lines, structureService);
		} catch (RuntimeException e) {
			throw new IOException("Malformed GDMP " + location + ": " + e.getMessage(), e);
		}
		return gdmp;
	}

	private void parse(List<String> lines, IStructureService structureService) {
		Map<GDMPElements, String> entries = new EnumMap<>(GDMPElements.class);
		for (String line : lines) {
			if (!line.isBlank()) {
				String[] entry = line.split("=", 2);
				// The limit 2 keeps any later '=' in the value, and only the key is trimmed. A
				// line without '=' gives one part, an unknown key fails in valueOf, and a repeated
				// key fails because put returns the earlier value.
				if (entry.length != 2 || entries.put(GDMPElements.valueOf(entry[0].trim()), entry[1]) != null) {
					throw new IllegalArgumentException("Wrong line " + line);
				}
			}
		}
		// Duplicates are already rejected, so a matching count means every key appears exactly
		// once.
		if (entries.size() != GDMPElements.values().length) {
			throw new IllegalArgumentException("Expected the keys " + Arrays.toString(GDMPElements.values()));
		}
		experts = split(entries.get(GDMPElements.experts));
		alternatives = split(entries.get(GDMPElements.alternatives));
		criteria = split(entries.get(GDMPElements.criteria));
		structure = entries.get(GDMPElements.structure);
		// A null registry means the structure id is unknown to the structure service.
		if (structureService.getRegistry(structure) == null) {
			throw new IllegalArgumentException("Unknown structure " + structure);
		}
		for (String domain : split(entries.get(GDMPElements.domains))) {
			domains.add(Domain.fromStringFile(domain));
		}
		List<String> texts = split(entries.get(GDMPElements.preferences));
		// For example, 2 experts and 3 criteria need exactly 6 texts.
		if (texts.size() != experts.size() * criteria.size()) {
			throw new IllegalArgumentException("Expected a structure per expert and criterion");
		}
		for (String text : texts) {
			// Domains are parsed before this loop because each structure is read against them.
			Structure preference = structureService.createStructure(structure, alternatives.size());
			preference.read(text, domains);
			preferences.add(preference);
		}
	}

	private static List<String> split(String value) {
		// An empty value gives an empty list rather than [""]. The -1 limit keeps trailing empty
		// parts, so "a;" gives [a, ""]. The copy is a mutable ArrayList, so add works on it later.
		return value.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(value.split(SEPARATOR, -1)));
	}
}
