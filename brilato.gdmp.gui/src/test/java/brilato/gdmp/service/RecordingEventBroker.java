/*
 * Records every sent or posted event, in order, in two parallel lists where the data at index i
 * belongs to the topic at index i. send goes through post, so both are recorded alike. Subscribe
 * and unsubscribe report success but keep no handler, so no event is ever delivered.
 */
package brilato.gdmp.service;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.osgi.service.event.EventHandler;

/** Test helper: an event broker that keeps the events posted, topic and data. */
public class RecordingEventBroker implements IEventBroker {

	public final List<String> topics = new ArrayList<>();
	public final List<Object> data = new ArrayList<>();

	@Override
	public boolean send(String topic, Object value) {
		return post(topic, value);
	}

	@Override
	public boolean post(String topic, Object value) {
		topics.add(topic);
		data.add(value);
		return true;
	}

	@Override
	public boolean subscribe(String topic, EventHandler eventHandler) {
		return true;
	}

	@Override
	public boolean subscribe(String topic, String filter, EventHandler eventHandler, boolean headers) {
		return true;
	}

	@Override
	public boolean unsubscribe(EventHandler eventHandler) {
		return true;
	}
}
