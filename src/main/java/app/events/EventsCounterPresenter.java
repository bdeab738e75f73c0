/*
 * Loads an event count for each of four fixed labels and keeps the latest count per label. start
 * cancels any running loaders, then launches one EventCountLoader per label, each paired with its
 * own CounterSubscriber. Results are stored in countersByLabel and pushed to the view as they
 * arrive, and a failed load is stored as a zero count. destroy cancels the loaders, drops the view
 * and clears the counts.
 */
package app.events;

import com.syvonex.player.core.presentation.model.EventLabel;
import com.syvonex.player.core.presentation.model.event.EventsCounter;

import api.EventService;

import app.error2.DefaultErrorSubscriber;

import app.event.gson.EventGsonProvider;

import app.events2.EventCountLoader;

import app.player.control.ErrorView;
import app.player.control.Lifecycle;

import errorhandling.ExceptionProcessor;

import di.CommonFactory;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class EventsCounterPresenter implements Lifecycle {

	/**
	 * getCounters returns this map itself, so callers see later updates and the clear done by
	 * destroy.
	 */
	private final HashMap<EventLabel, EventsCounter> countersByLabel = new HashMap<>();

	private final EventService service;
	private final ExceptionProcessor scheduler;
	private final List<EventLabel> labels = new LinkedList<>();
	/**
	 * Holds the loaders started by start; onCompleted removes each finished one, and cancelAll
	 * unsubscribes the rest and empties the queue.
	 */
	private final Queue<EventCountLoader> tasks = new ConcurrentLinkedQueue<>();

	private EventsCounterView listener;

	private EventCountLoader lastTask;

	public EventsCounterPresenter(EventsCounterView listener, CommonFactory fct) {
		this.listener = listener;
		// lang holds the token store's access token, which is passed to the service factory along
		// with the Gson chosen by selectGson(false).
		final String lang = fct.getTokenStore().getAccessToken();
		this.service = fct.getServiceFactory().getRxServiceWithConverter(fct.getApiHelper(), EventService.class, lang, EventGsonProvider.INSTANCE.selectGson(false));
		this.scheduler = fct.getExceptionProcessor();

		labels.add(EventLabel.UPCOMING);
		labels.add(EventLabel.MY_TEAM);
		labels.add(EventLabel.DISCOVER_LIVE_GAMES);
		labels.add(EventLabel.MORE_VIDEOS);
	}

	@Override
	public void start() {
		// Restarting unsubscribes the previous loaders first, but counts already stored stay until
		// new results overwrite them.
		cancelAll();

		for (EventLabel label : labels) {
			lastTask = new EventCountLoader(service, label);
			tasks.add(lastTask);
			lastTask.execute(new CounterSubscriber(listener, lastTask));
		}
	}

	@Override
	public void destroy() {
		cancelAll();
		listener = null;
		countersByLabel.clear();
	}

	public HashMap<EventLabel, EventsCounter> getCounters() {
		return countersByLabel;
	}

	public boolean hasPendingTasks() {
		return tasks.size() > 0;
	}

	private void cancelAll() {
		for (EventCountLoader task : tasks) {
			task.unsubscribe();
		}
		lastTask = null;
		tasks.clear();
	}

	private final class CounterSubscriber extends DefaultErrorSubscriber<EventsCounter> {

		private final EventCountLoader task;

		CounterSubscriber(ErrorView view, EventCountLoader task) {
			super(view, "EventsCounterSubscriber", scheduler);
			this.task = task;
		}

		@Override
		public void onNext(EventsCounter counter) {
			super.onNext(counter);
			countersByLabel.put(counter.label, counter);

			if (listener != null) {
				listener.onCounterUpdated(counter);
			}
		}

		@Override
		public void onCompleted() {
			super.onCompleted();

			tasks.remove(task);
		}

		@Override
		public void onError(Throwable e) {
			super.onError(e);
			// A failed load delivers no counter, so the label is taken from the loader, and the
			// view still receives a value of 0 for that label.
			final EventsCounter counter = new EventsCounter(task.label, 0);
			countersByLabel.put(counter.label, counter);

			if (listener != null) {
				listener.onCounterUpdated(counter);
			}
		}
	}
}
