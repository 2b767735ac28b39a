/*
 * Moves the log context across threads for an exchange future. create snapshots it on the calling
 * thread and returns a new future that is completed from the original's callbacks.
 */
package ru.fenlenex.efr.infrastructure.logging.transport;

import org.springframework.http.ResponseEntity;
import org.springframework.util.concurrent.ListenableFuture;
import org.springframework.util.concurrent.ListenableFutureCallback;
import org.springframework.util.concurrent.SettableListenableFuture;

import ru.fenlenex.efr.infrastructure.logging.configuration.context.Data;
import ru.fenlenex.efr.infrastructure.logging.configuration.context.LogContext;

public class WithHoldLogContextListenableFutureFactory {

	private final LogContext logContext;

	public WithHoldLogContextListenableFutureFactory(
			final LogContext logContext) {
		this.logContext = logContext;
	}

	public <Rs> ListenableFuture<ResponseEntity<Rs>> create(final ListenableFuture<ResponseEntity<Rs>> original) {
		if (original == null) {
			return null;
		}

		// The snapshot is taken now, before any callback can run on another thread.
		final Data data = logContext.serialize();
		final SettableListenableFuture<ResponseEntity<Rs>> listenableFuture = new SettableListenableFuture<>();
		original.addCallback(new ListenableFutureCallback<ResponseEntity<Rs>>() {
			@Override
			public void onFailure(final Throwable ex) {
				// The context is restored before the returned future is completed, so callbacks
				// chained on that future see it. The finally block clears it even if completing
				// throws.
				try {
					data.deserialize();
					listenableFuture.setException(ex);
				} finally {
					logContext.clear(data);
				}
			}

			@Override
			public void onSuccess(final ResponseEntity<Rs> result) {
				// Same order as in onFailure: restore, complete, then clear.
				try {
					data.deserialize();
					listenableFuture.set(result);
				} finally {
					logContext.clear(data);
				}
			}
		});

		return listenableFuture;
	}
}
