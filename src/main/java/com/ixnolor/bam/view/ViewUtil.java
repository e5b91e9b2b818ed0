package com.ixnolor.bam.view;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * Helpers of the client's views.
 */
public class ViewUtil {

	/**
	 * The icon of an image on the class path, e.g. "/images/sapj.gif"; an empty icon where there
	 * is none.
	 */
	public static ImageIcon getIcon(String aPath) {
		URL image = ViewUtil.class.getResource(aPath);
		return image == null ? new ImageIcon() : new ImageIcon(image);
	}

	/**
	 * Adds a component to a container with a GridBagLayout, at a cell of the grid, filling its
	 * cells and taking the given share of spare room.
	 */
	public static void makeComponent(Container aContainer, Component aComponent, int x, int y, int width,
			int height, double weightX, double weightY) {
		if (!(aContainer.getLayout() instanceof GridBagLayout)) {
			aContainer.setLayout(new GridBagLayout());
		}
		GridBagConstraints constraints = new GridBagConstraints(x, y, width, height, weightX, weightY,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0);
		aContainer.add(aComponent, constraints);
	}

	public static Frame getOwnerFrame(Component aComponent) {
		return JOptionPane.getFrameForComponent(aComponent);
	}

	/** A message as a dialog shows it: tabs become spaces. */
	public static String removeTabFromString(String aText) {
		return aText == null ? "" : aText.replace('\t', ' ');
	}
}
