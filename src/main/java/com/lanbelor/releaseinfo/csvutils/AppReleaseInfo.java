/*
 * Supplies fixed release metadata through the ReleaseInfo getters, each returning a private static
 * field set when the class loads, and offers a command-line entry point that hands this class to a
 * JReleaseInfoViewer. Nothing in this class reassigns those fields.
 */
package com.lanbelor.releaseinfo.csvutils;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

	/**
	 * Holds epoch milliseconds, and every call to getBuildDate returns this same Date instance, so
	 * a caller that mutates it changes what later calls see.
	 */
	private static Date buildDate = new Date(1725614473814L);

	@Override
	public Date getBuildDate() {
		return AppReleaseInfo.buildDate;
	}

	private static String project = "CSVUtils";

	@Override
	public String getProject() {
		return AppReleaseInfo.project;
	}

	private static String buildTimeStamp = "2024-09-06T09:10:18Z";

	@Override
	public String getBuildTimeStamp() {
		return AppReleaseInfo.buildTimeStamp;
	}

	private static String copyright = "Sample Vendor Ltd.";

	@Override
	public String getCopyright() {
		return AppReleaseInfo.copyright;
	}

	private static String mail = "office@sample-vendor.example";

	@Override
	public String getMail() {
		return AppReleaseInfo.mail;
	}

	private static String version = "6.0.0";

	@Override
	public String getVersion() {
		return AppReleaseInfo.version;
	}

	private static String company = "Sample Vendor Ltd.";

	@Override
	public String getCompany() {
		return AppReleaseInfo.company;
	}

	private static String buildHost = "build-host.example 203.0.113.10";

	@Override
	public String getBuildHost() {
		return AppReleaseInfo.buildHost;
	}

	private static String buildNumber = "1709";

	@Override
	public String getBuildNumber() {
		return AppReleaseInfo.buildNumber;
	}

	private static String home = "http://www.sample-vendor.example";

	@Override
	public String getHome() {
		return AppReleaseInfo.home;
	}

	public static void main(String[] args) throws Exception {
		// Only an exact first argument of -t selects showText; no arguments, or any other first
		// argument such as -T, leads to showInfo.
		if (args.length == 0 || !args[0].equals("-t")) {
			// Show info by default
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		} else {
			// text output if -t command line parameter is given
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		}
	}
}
