/*
 * Shows a project's release values, taken from a ReleaseInfo subclass that it creates by
 * reflection. It shows them either as name: value lines on standard output or as a two-column
 * Swing window. Both views read the same ordered map from getProperties, so a property added there
 * appears in both.
 */
package com.lanbelor.releaseinfo.csvutils;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.awt.GridLayout;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Shows the release information of a {@link ReleaseInfo} class, in a window or as text
 *
 */
public class JReleaseInfoViewer {

	/**
	 * The release information to show
	 */
	protected ReleaseInfo releaseInfo;

	/**
	 * Creates a viewer for an instance of the given release info class
	 * 
	 * @param releaseInfoClass the release info class, with a constructor without arguments
	 * @throws ReflectiveOperationException if the class cannot be instantiated
	 */
	public JReleaseInfoViewer(Class<? extends ReleaseInfo> releaseInfoClass) throws ReflectiveOperationException {
		// An abstract class, or one without a no-argument constructor, fails here with a
		// ReflectiveOperationException.
		this.releaseInfo = releaseInfoClass.getDeclaredConstructor().newInstance();
	}

	/**
	 * Returns the release properties, name and value, in display order
	 * 
	 * @return the properties
	 */
	protected Map<String, String> getProperties() {
		// LinkedHashMap keeps insertion order, which sets the order of the printed lines and the
		// window rows.
		Map<String, String> properties = new LinkedHashMap<>();
		properties.put("Project", releaseInfo.getProject());
		properties.put("Version", releaseInfo.getVersion());
		properties.put("Build number", releaseInfo.getBuildNumber());
		// String.valueOf turns a null build date into the text null instead of throwing.
		properties.put("Build date", String.valueOf(releaseInfo.getBuildDate()));
		properties.put("Build time stamp", releaseInfo.getBuildTimeStamp());
		properties.put("Build host", releaseInfo.getBuildHost());
		properties.put("Company", releaseInfo.getCompany());
		properties.put("Copyright", releaseInfo.getCopyright());
		properties.put("Mail", releaseInfo.getMail());
		properties.put("Home", releaseInfo.getHome());
		return properties;
	}

	/**
	 * Prints each property, name and value, one a line, to standard output
	 */
	public void showText() {
		for (Map.Entry<String, String> property : getProperties().entrySet()) {
			System.out.println(property.getKey() + ": " + property.getValue());
		}
	}

	/**
	 * Shows the properties in a window; closing the window ends the program
	 */
	public void showInfo() {
		// The Swing components are built on the event dispatch thread, and this method returns
		// before the window appears.
		SwingUtilities.invokeLater(() -> {
			// Zero rows lets the grid grow by one row per property, with the names in the first of
			// two columns; the gaps are 12 pixels across and 4 down.
			JPanel panel = new JPanel(new GridLayout(0, 2, 12, 4));
			panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
			for (Map.Entry<String, String> property : getProperties().entrySet()) {
				panel.add(new JLabel(property.getKey() + ":"));
				panel.add(new JLabel(property.getValue()));
			}
			JFrame frame = new JFrame(releaseInfo.getProject() + " " + releaseInfo.getVersion());
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.add(panel);
			frame.pack();
			// Passing null centers the window on the screen.
			frame.setLocationRelativeTo(null);
			frame.setVisible(true);
		});
	}

}
