/*
 * Stand-in for the engine GUI's LookAndFeelHandler (host program, not rebuilt): gives a window
 * of the engine's administration the look and feel of its host, here the current one.
 */
package com.sap.engine.gui;

import java.awt.Component;

import javax.swing.SwingUtilities;

public class LookAndFeelHandler {

	public static void add(Component window) {
		SwingUtilities.updateComponentTreeUI(window);
	}
}
