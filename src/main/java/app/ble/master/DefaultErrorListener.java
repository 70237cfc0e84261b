package app.ble.master;

/**
 * Logs the events that a state machine rejects.
 */
public class DefaultErrorListener {

	private Logger logger = LoggerFactory.getLogger(DefaultErrorListener.class);

	public void onRejected(StateEvent event, ManagerState state) {
		logger.warn("Event " + event + " has no transition from " + state.getState() + " for " + state);
	}

}
