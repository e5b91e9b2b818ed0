package com.ixnolor.bam.view;

import java.awt.Component;

import javax.swing.SwingUtilities;

/**
 * Gives the windows of the standalone client the look and feel of the client.
 */
public class LookAndFeelHandler {

	public static void add(Component aWindow) {
		SwingUtilities.updateComponentTreeUI(aWindow);
	}
}
