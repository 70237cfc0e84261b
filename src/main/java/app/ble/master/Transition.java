package app.ble.master;

/**
 * A transition on an event to a target state. Its children are the transitions out of that target.
 */
public class Transition {

	final StateEvent event;

	Named target;

	Transition[] children = new Transition[0];

	boolean terminal;

	Transition(StateEvent event) {
		this.event = event;
	}

	public Transition to(Named target) {
		this.target = target;
		return this;
	}

	public Transition with(Transition... children) {
		this.children = children;
		return this;
	}

	public Transition then(Transition... children) {
		return with(children);
	}

	/**
	 * Marks the end of a cycle: taking this transition marks the state object done.
	 */
	public Transition terminal() {
		terminal = true;
		return this;
	}

}
