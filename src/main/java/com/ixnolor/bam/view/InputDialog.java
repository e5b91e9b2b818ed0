package com.ixnolor.bam.view;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Asks the user for some values: a text field for each, or a choice where the values are given.
 */
public class InputDialog extends JDialog {

	private final JComponent[] mFields;
	private boolean mConfirmed;

	/**
	 * @param someChoices for each label the values to choose from, or null for a text field
	 */
	public InputDialog(Frame aParent, String aTitle, String[] someLabels, Object[][] someChoices) {
		super(aParent, aTitle, true);
		JPanel fields = new JPanel(new GridLayout(someLabels.length, 2, 5, 5));
		mFields = new JComponent[someLabels.length];
		for (int i = 0; i < someLabels.length; i++) {
			mFields[i] = someChoices[i] == null ? new JTextField(20) : new JComboBox(someChoices[i]);
			fields.add(new JLabel(someLabels[i]));
			fields.add(mFields[i]);
		}
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton ok = new JButton("Ok");
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				mConfirmed = true;
				setVisible(false);
			}
		});
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(ok);
		pack();
		setLocationRelativeTo(aParent);
	}

	/**
	 * Shows the dialog until the user confirms or cancels it.
	 *
	 * @return the values (the text of a field, the chosen object of a choice), or null
	 */
	public Object[] getValues() {
		setVisible(true);
		if (!mConfirmed) {
			return null;
		}
		Object[] values = new Object[mFields.length];
		for (int i = 0; i < mFields.length; i++) {
			values[i] = mFields[i] instanceof JTextField ? ((JTextField) mFields[i]).getText()
					: ((JComboBox) mFields[i]).getSelectedItem();
		}
		return values;
	}
}
