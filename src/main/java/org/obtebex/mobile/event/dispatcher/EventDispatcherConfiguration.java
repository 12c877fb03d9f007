package org.obtebex.mobile.event.dispatcher;

/**
 * Tells EventDispatcher which dispatcher component to use.
 */
public class EventDispatcherConfiguration {

	/**
	 * Each process gets its own dispatcher with its own component.
	 */
	public static final int INSTANCE_TYPE_PROCESS = 1;

	/**
	 * One dispatcher shared by the whole application, dispatching on the application thread pool.
	 */
	public static final int INSTANCE_TYPE_APPLICATION = 2;

	private int instanceType;

	public EventDispatcherConfiguration(int instanceType) {
		setInstanceType(instanceType);
	}

	public int getInstanceType() {
		return instanceType;
	}

	/**
	 * The value is stored without checking it against the two constants.
	 */
	public void setInstanceType(int instanceType) {
		this.instanceType = instanceType;
	}
}
