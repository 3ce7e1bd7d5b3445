/*
 * Abstract contract for a project's release values, with one getter each for the version, build
 * data and contact details; every subclass must supply all of them.
 */
package com.lanbelor.releaseinfo;

import java.util.Date;

/**
 * Base class of the release information of a project; a subclass returns its own values.
 *
 */
public abstract class ReleaseInfo {

	public abstract String getProject();

	public abstract String getVersion();

	public abstract String getBuildNumber();

	public abstract Date getBuildDate();

	public abstract String getBuildTimeStamp();

	public abstract String getBuildHost();

	public abstract String getCompany();

	public abstract String getCopyright();

	public abstract String getMail();

	public abstract String getHome();

}
