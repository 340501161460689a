package orchestra2.kernel;

import java.util.ArrayList;

/**
 * Asks running work to stop. Stopping a flag stops all flags added below it.
 */
public class StopFlag {
	public volatile boolean cancelled = false;
	private final ArrayList<StopFlag> children = new ArrayList<>();

	public synchronized void addChild(StopFlag child) {
		children.add(child);
	}

	public synchronized void pleaseStop(String reason) {
		cancelled = true;
		for (StopFlag child : children)
			child.pleaseStop(reason);
	}
}
