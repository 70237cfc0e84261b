/*
 * Holds the state of one run of a state machine. It keeps the current Named state, a done flag
 * with a one-shot latch, and the machine that its dispatch and trigger calls forward to, which
 * means setStateMachine must be called first. Identity and equality come from a per-instance id,
 * not from the state.
 */
package app.ble.master;

import java.io.Serializable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public class ManagerState implements Serializable {

	private static volatile long counter;

	static {
		ClassRegistry.register(ManagerState.class);
		counter = 1;
	}

	private Named state;

	protected long nextId() {
		return counter++;
	}

	public Named getState() {
		return state;
	}

	private final AtomicBoolean done = new AtomicBoolean(false);

	private final CountDownLatch doneLatch = new CountDownLatch(1);

	protected void markDone() {
		done.set(true);
		doneLatch.countDown();
	}

	private final String id;

	protected void setStateMachine(StateMachine<? extends ManagerState> stateMachine) {
		this.stateMachine = stateMachine;
	}

	private StateMachine stateMachine;

	{
		// The id is the next shared counter value plus the class's simple name, for example
		// "1:ManagerState" for the first instance made. The counter is shared by all subclasses,
		// so two instances never reuse a number in normal counting.
		id = nextId() +":"+getClass().getSimpleName();
	}

	public void dispatch(StateEvent stateEvent) {
		stateMachine.process(stateEvent,this);
	}

	// ----------------------------------- TO BE OVERRIDEN ----------------------------------- //

	void onEvent(StateEvent e) {

	}

	// --------------------------------------------------------------------------------------- //

	public void setState(Named state) {
		this.state = state;
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (o == null) {
			return false;
		}
		if (getClass() != o.getClass()) {
			return false;
		}

		final ManagerState that = (ManagerState) o;

		// Instances are equal only when they have the same class and the same id, so the current
		// state plays no part.
		return id.equals(that.id);

	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		return id;
	}

	public boolean isDone() {
		return done.get();
	}

	public boolean trigger(StateEvent event) {
		return stateMachine.fire(event, this);
	}
}
