package brilato.gdmp.gui.l10n;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.eclipse.e4.core.di.suppliers.ExtendedObjectSupplier;
import org.eclipse.e4.core.di.suppliers.IObjectDescriptor;
import org.eclipse.e4.core.di.suppliers.IRequestor;
import org.eclipse.e4.core.internal.di.osgi.ProviderHelper;
import org.eclipse.e4.core.services.nls.Translation;

/**
 * Test helper: a translation class (Messages, Icons) filled from its properties file, and the
 * supplier of {@code @Translation} that OSGi gives the running program.
 */
public final class Translations {

	private Translations() {
	}

	/**
	 * A subclass reaches ProviderHelper's static extendedSuppliers map, where injection looks up
	 * the supplier of a qualifier.
	 */
	private static class Suppliers extends ProviderHelper {
		static void put(String qualifier, ExtendedObjectSupplier supplier) {
			extendedSuppliers.put(qualifier, supplier);
		}
	}

	/** Makes e4 injection take the values of a qualifier from the supplier, as OSGi services do. */
	public static void registerSupplier(Class<? extends Annotation> qualifier, ExtendedObjectSupplier supplier) {
		// Keyed by the qualifier's full class name; a later registration for the same qualifier
		// replaces the earlier one.
		Suppliers.put(qualifier.getName(), supplier);
	}

	/** Makes e4 injection supply {@code @Translation} fields, in any context. */
	public static void register() {
		// Each request loads a new instance; track and group are ignored.
		registerSupplier(Translation.class, new ExtendedObjectSupplier() {
			@Override
			public Object get(IObjectDescriptor descriptor, IRequestor requestor, boolean track, boolean group) {
				return load((Class<?>) descriptor.getDesiredType());
			}
		});
	}

	/**
	 * Reads the properties file named after the simple class name, next to the class, as UTF-8,
	 * and sets each public field to the value of its own key, or null if the key is absent. The
	 * type needs a public no-argument constructor.
	 */
	public static <T> T load(Class<T> type) {
		try {
			Properties texts = new Properties();
			texts.load(new InputStreamReader(type.getResourceAsStream(type.getSimpleName() + ".properties"),
					StandardCharsets.UTF_8));
			T translation = type.getConstructor().newInstance();
			for (Field field : type.getFields()) {
				field.set(translation, texts.getProperty(field.getName()));
			}
			return translation;
		} catch (IOException | ReflectiveOperationException e) {
			// Checked failures become unchecked, so the supplier needs no throws clause.
			throw new IllegalStateException(e);
		}
	}
}
