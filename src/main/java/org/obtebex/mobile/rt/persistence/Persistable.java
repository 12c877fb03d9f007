package org.obtebex.mobile.rt.persistence;

import java.io.Serializable;

/** 
 * Persistables first need to be serialized then stored in a persistent store. Because of
 * this, all implementations of Persistable need to implement java.io.Serializable or 
 * externalizable.
 *  
 */
public interface Persistable extends Serializable
{
}
