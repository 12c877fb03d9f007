package org.obtebex.mobile.rt;

// Marker interface; all meaningful behavior is in the implementation classes.
public abstract interface SingletonImplementationInjectable {

}
