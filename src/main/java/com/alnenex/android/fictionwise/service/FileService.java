/*
 * Sets this application's working directory to the relative path "eReader/".
 */
package com.alnenex.android.fictionwise.service;

public class FileService extends com.alnenex.android.common.service.FileService
{
	@Override
	public String getWorkingDirectory(){ return "eReader/"; }
}
