/*
 * Times nested sections of work. A stack holds the open entries, with the root entry at the
 * bottom, and each finished entry moves to a completed stack. A nested ExecutionProfile on top of
 * the stack receives the later start and end calls until endExecutionProfile closes it. toString
 * prints the root timing, then the completed entries in the order they were pushed.
 */
package org.obtebex.mobile.util.unit.time;

import java.util.Enumeration;
import java.util.Stack;

import org.obtebex.mobile.util.text.Text;
import org.obtebex.mobile.util.time.ElapsedTime;

public class ExecutionProfile {

	private Stack entryStack;
	private Stack completedEntryStack;
	private Entry rootEntry;

	/**
	 * Pairs an id with an ElapsedTime. The guards in start and stop make repeated calls leave the
	 * timer as it is.
	 */
	private static class Entry {

		private ElapsedTime elapsedTime;
		private String id;

		public Entry(String id) {
			this.elapsedTime = new ElapsedTime();
			this.id = id;
		}

		public boolean isStarted() {
			return this.elapsedTime.isStarted();
		}

		public void start() {
			if (!this.elapsedTime.isStarted()) {
				this.elapsedTime.start();
			}
		}

		public void stop() {
			if (!this.elapsedTime.isStopped()) {
				this.elapsedTime.stop();
			}
		}

		public String toString() {
			return toString("");
		}

		public String getId() {
			return id;
		}

		public String toString(String padding) {
			return padding + "[" + elapsedTime.getMilliseconds() + "ms.] " + this.id;
		}

	}

	public ExecutionProfile(String id) {
		this.entryStack = new Stack();
		this.completedEntryStack = new Stack();
		rootEntry = new Entry(id);
		entryStack.push(rootEntry);
	}

	public ElapsedTime getTotalTime() {
		return this.rootEntry.elapsedTime;
	}

	public String getId() {
		return this.rootEntry.getId();
	}

	private void ensureRootStarted() {
		if (!this.rootEntry.isStarted()) {
			this.rootEntry.start();
		}
	}

	/**
	 * Starting any section also starts the root, so the total covers it. The new entry goes to the
	 * innermost open nested profile, found by recursing through profiles on top.
	 */
	public void start(String id) {
		ensureRootStarted();
		Object topOfStack = entryStack.peek();
		if (topOfStack instanceof ExecutionProfile) {
			((ExecutionProfile) topOfStack).start(id);
		} else {
			Entry newEntry = new Entry(id);
			newEntry.start();
			entryStack.push(newEntry);
		}
	}

	public void startExecutionProfile(String id) {
		ensureRootStarted();
		Object topOfStack = entryStack.peek();
		if (topOfStack instanceof ExecutionProfile) {
			((ExecutionProfile) topOfStack).startExecutionProfile(id);
		} else {
			// The nested profile's root starts right away, so its total begins before any section
			// is opened inside it.
			ExecutionProfile newProfile = new ExecutionProfile(id);
			entryStack.push(newProfile);
			newProfile.start();
		}
	}

	public void addExecutionProfile(ExecutionProfile executionProfile) {
		completedEntryStack.push(executionProfile);
	}

	/**
	 * Closes the innermost open entry and moves it to completed; the id is not compared. With only
	 * the root left on the stack, the root entry itself is popped. After that, peek on the empty
	 * stack throws EmptyStackException.
	 */
	public void end(String id) {
		Object topOfStack = entryStack.peek();
		if (topOfStack instanceof ExecutionProfile) {
			((ExecutionProfile) topOfStack).end(id);
		} else {
			Entry entry = (Entry) topOfStack;
			entry.stop();
			completedEntryStack.push(entryStack.pop());
		}
	}

	public void endLastStarted() {
		Object topOfStack = entryStack.peek();
		if (topOfStack instanceof ExecutionProfile) {
			((ExecutionProfile) topOfStack).endLastStarted();
		} else {
			Entry entry = (Entry) topOfStack;
			entry.stop();
			completedEntryStack.push(entryStack.pop());
		}
	}

	/**
	 * Descends while the nested profile on top itself has a profile on top. At the deepest one, a
	 * matching id stops its root and moves it to completed. A mismatched id recurses into it,
	 * where the Entry on its top is ended instead.
	 */
	public void endExecutionProfile(String id) {
		Object topOfStack = entryStack.peek();
		if (topOfStack instanceof ExecutionProfile) {
			ExecutionProfile currentExecutionProfile = (ExecutionProfile) topOfStack;
			if (currentExecutionProfile.entryStack.size() > 0
					&& currentExecutionProfile.entryStack.peek() instanceof ExecutionProfile) {
				currentExecutionProfile.endExecutionProfile(id);
			} else if (id.equals(currentExecutionProfile.getId())) {
				currentExecutionProfile.end();
				completedEntryStack.push(entryStack.pop());
			} else {
				currentExecutionProfile.endExecutionProfile(id);
			}
		} else if (topOfStack instanceof Entry) {
			Entry currentEntry = (Entry) topOfStack;
			end(currentEntry.getId());
		}
	}

	public void start() {
		if (!this.rootEntry.isStarted()) {
			this.rootEntry.start();
		}
	}

	public void end() {
		this.rootEntry.stop();
	}

	public String toString() {
		return toString("");
	}

	public String toString(String padding) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(padding).append(this.rootEntry.toString()).append(Text.lineSeparator());
		buffer.append(padding).append("------------------------------------").append(Text.lineSeparator());
		// Stack.elements enumerates from the bottom, so entries appear in push order. Nested
		// profiles print recursively with one more tab, and profiles still open on entryStack are
		// not printed.
		for (Enumeration e = completedEntryStack.elements(); e.hasMoreElements();) {
			Object currentEntry = e.nextElement();
			if (currentEntry instanceof ExecutionProfile) {
				ExecutionProfile executionProfile = (ExecutionProfile) currentEntry;
				buffer.append(executionProfile.toString(padding + "\t"));
			} else {
				buffer.append(padding).append("\t").append(currentEntry).append(Text.lineSeparator());
			}
		}
		return buffer.toString();
	}

}
