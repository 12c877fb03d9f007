/*
 * Reports whether the display may be rotated.
 */
package com.alnenex.common.service;

public interface DisplayService {

	public abstract boolean isDisplayRotatable();

}
