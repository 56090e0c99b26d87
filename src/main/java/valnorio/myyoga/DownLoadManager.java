/*
 * Extends SessionManager and supplies FileTool's classes download stream as its input.
 */
package valnorio.myyoga;

import brinetec.SessionManager;

import java.io.InputStream;

public class DownLoadManager extends SessionManager {

	protected InputStream getInputStream()
	{
		return FileTool.getClassesDownLoadIs();
	}
}
