/*
 * A modal dialog for choosing which columns the log viewer shows for each log type. Column
 * settings come from the view configuration as a map from log type to a map of column ID to
 * ColumnSettings. Each column sits in the available or the current list according to its
 * isDefaultDisplay flag. Add and Remove move selected entries between the two lists. Switching the
 * combo box first writes the lists back into the map for the old type and then rebuilds them for
 * the new one. OK writes the flags, serializes the whole map into the user's home directory and
 * passes it to ColumnManager.
 */
package com.ixnolor.bam.view;

import com.ixnolor.bam.application.LogDescriptor;
import com.ixnolor.bam.util.Logger;
import com.ixnolor.bam.view.component.DNDList;
import com.ixnolor.bam.view.config.ColumnSettings;
import com.ixnolor.bam.view.config.IViewConfiguration;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ColumnCustomizer extends JDialog implements ActionListener
{
    private DNDList                       mAvailableValueList;
    private DNDList            mCurrentValueList;
    /**
     * The list models hold the same ColumnSettings objects that mSettings holds, so the flag
     * changes made when writing the lists back act on the map's values directly.
     */
    private DefaultListModel              mAvailableValueListModel;
    private DefaultListModel   mCurrentValueListModel;

    private Object[]               mLogTypes;
    /**
     * Keyed by log type; each value is a Map from column ID to ColumnSettings, as built in the
     * ComboBox branch and in saveSetting.
     */
    private Map                           mSettings;

    private JComboBox                     mComboBox;
    /**
     * The log type the two lists currently show. The ComboBox branch needs it to store the lists
     * under the type being left, because by then the combo box already reports the new type.
     */
    private String                        mPreviousLogType;

  private LogDescriptor                 mFirstLD;
  private IViewConfiguration            mViewConfiguration;

  // our common static logger
    private final static Logger             mLogger = new Logger( ColumnCustomizer.class );

    private Frame             mParent;

    public ColumnCustomizer(Frame parent, String title, IViewConfiguration viewConfiguration, String logType)
    {
        super(parent, title, true);

        mParent = parent;
        // Registers the dialog with the look-and-feel handler that matches how the application
        // runs: the local one when standalone, otherwise the one imported by full name.
        if (AbstractLogViewerAppplication.isStandalone())
          LookAndFeelHandler.add(this);
        else
          com.sap.engine.gui.LookAndFeelHandler.add(this);

        mViewConfiguration = viewConfiguration;

        mSettings = mViewConfiguration.getColumnSettings();

        final JDialog dialog = this;

        //Set the layout
        getContentPane().setLayout(new GridBagLayout());

        //Components
        JPanel topPanel = new JPanel();
        JPanel midPanel = new JPanel();
        JPanel bottomPanel = new JPanel();
        JPanel basePanel = new JPanel();
        basePanel.setLayout(new GridBagLayout());

        //Top panel - ComboBox
        topPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        JLabel lblType = new JLabel("Log Type:");
        topPanel.add(lblType);

        // The log types are the keys of mSettings, so the settings map needs at least one entry.
        // With none, the combo box has no selection and the toString call below fails. A logType
        // that is not among the keys leaves the combo box on its first item.
        mLogTypes = getLogTypes();
        mComboBox = new JComboBox(mLogTypes);
        mComboBox.setSelectedItem(logType);
        mPreviousLogType = mComboBox.getSelectedItem().toString();
        // The listener is attached only after the initial selection and mPreviousLogType are set,
        // so choosing the starting type does not run the ComboBox branch.
        mComboBox.addActionListener(this);
        mComboBox.setActionCommand("ComboBox");
        topPanel.add(mComboBox);
        topPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        ViewUtil.makeComponent(basePanel, topPanel, 0, 0, 1, 1, 0, 0);

        //Middle panel - Add panel (Left)
        midPanel.setLayout(new GridBagLayout());

        // Both list models are built from the combo box selection, so the combo box has to exist
        // before this call.
        mAvailableValueListModel = createAvailableListModel();
        mAvailableValueList = new DNDList();
        mAvailableValueList.setModel(mAvailableValueListModel);
        mAvailableValueList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        mAvailableValueList.addListSelectionListener(new AvailableValueListListener());
        // Selecting index 0 on an empty model selects nothing, so an empty list starts with no
        // selection.
        mAvailableValueList.setSelectedIndex(0);
        // Make left here
        JScrollPane availableValueScrollPane = new JScrollPane(mAvailableValueList);
        availableValueScrollPane.setPreferredSize(new Dimension(250, 80));
        availableValueScrollPane.setMinimumSize(new Dimension(250, 80));

        JPanel availablePanel = new JPanel();
        availablePanel.setLayout(new BorderLayout());
        JLabel lblAvailable = new JLabel("Available columns:");
        availablePanel.add(lblAvailable, BorderLayout.NORTH);
        availablePanel.add(Box.createRigidArea(new Dimension(0, 5)));
        availablePanel.add(availableValueScrollPane, BorderLayout.CENTER);
        availablePanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

        ViewUtil.makeComponent(midPanel, availablePanel, 0, 0, 1, 1, 1, 1);

        //Middle panel - Remove panel (Right)
        mCurrentValueListModel = createCurrentListModel();
        mCurrentValueList = new DNDList();
        mCurrentValueList.setModel(mCurrentValueListModel);
        mCurrentValueList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        mCurrentValueList.addListSelectionListener(new CurrentValueListListener());
        mCurrentValueList.setSelectedIndex(0);
        // Make right here
        JScrollPane currentValueScrollPane = new JScrollPane(mCurrentValueList);
        currentValueScrollPane.setPreferredSize(new Dimension(250, 80));
        currentValueScrollPane.setMinimumSize(new Dimension(250, 80));

        JPanel currentPanel = new JPanel();
        currentPanel.setLayout(new BorderLayout());
        JLabel lblcurrent = new JLabel("Current displayed columns:");
        currentPanel.add(lblcurrent, BorderLayout.NORTH);
        currentPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        currentPanel.add(currentValueScrollPane, BorderLayout.CENTER);
        currentPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

        ViewUtil.makeComponent(midPanel, currentPanel, 2, 0, 1, 1, 1, 1);

        //Middle panel - Buttons
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new GridBagLayout());

        JButton btnAdd = new JButton("Add->");
        btnAdd.addActionListener(this);
        btnAdd.setActionCommand("add");

        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(1, 1, 5, 5));
        panel.add(btnAdd);
        panel.setBorder(new EmptyBorder(5, 5, 5, 5));
        ViewUtil.makeComponent(buttonPanel, panel, 0, 0, 1, 1, 0, 0);

        JButton btnRemove = new JButton("<-Remove");
        btnRemove.addActionListener(this);
        btnRemove.setActionCommand("remove");

        panel = new JPanel();
        panel.setLayout(new GridLayout(1, 1, 5, 5));
        panel.add(btnRemove);
        panel.setBorder(new EmptyBorder(5, 5, 5, 5));
        ViewUtil.makeComponent(buttonPanel, panel, 0, 1, 1, 1, 0, 0);

        ViewUtil.makeComponent(midPanel, buttonPanel, 1, 0, 1, 1, 0, 0);

        ViewUtil.makeComponent(basePanel, midPanel, 0, 1, 1, 1, 1, 1);

        //Bottom Panel
        bottomPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));

        JButton ok = new JButton("Ok");
        ok.addActionListener(this);
        // Pressing O with no modifier anywhere in the focused dialog runs the same ok command as
        // the button.
        ok.registerKeyboardAction(this, "ok", KeyStroke.getKeyStroke(KeyEvent.VK_O, 0, false), JComponent.WHEN_IN_FOCUSED_WINDOW);
        ok.setActionCommand("ok");
        bottomPanel.add(ok);

        JButton reset = new JButton("Reset");
        reset.addActionListener(this);
        reset.setActionCommand("reset");
        bottomPanel.add(reset);

        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(this);
        // Pressing C with no modifier closes the dialog through EscapeAction, which hides it like
        // Cancel without saving.
        cancel.registerKeyboardAction(new EscapeAction(), KeyStroke.getKeyStroke(KeyEvent.VK_C, 0, false), JComponent.WHEN_IN_FOCUSED_WINDOW);
        cancel.setActionCommand("cancel");
        bottomPanel.add(cancel);
        ViewUtil.makeComponent(basePanel, bottomPanel, 0, 2, 1, 1, 0, 0);

        getContentPane().add(basePanel);

        // Sizing and centring run each time the dialog is shown. Example: a parent at (100,100)
        // sized 800x600 and a dialog sized 520x300 give x = 100 + 400 - 260 = 240 and y = 100 +
        // 300 - 150 = 250.
        addComponentListener(new ComponentAdapter()
        {
            public void componentShown(ComponentEvent e)
            {
                adjustSize();
                setLocation((int)(mParent.getLocation().getX() + mParent.getWidth()/2 - dialog.getWidth()/2),
                    (int)(mParent.getLocation().getY() + mParent.getHeight()/2 - dialog.getHeight()/2));
            }
        });
    }

    /**
     * Grows the dialog to at least its preferred size in each dimension and never shrinks it; for
     * example, a current size of 300x400 with a preferred size of 520x260 becomes 520x400.
     */
    final void adjustSize()
    {
        Dimension size = getSize();
        Dimension preferredSize = getPreferredSize();
        int width = (size.width > preferredSize.width) ? size.width : preferredSize.width;
        int height = (size.height > preferredSize.height) ? size.height : preferredSize.height;
        setSize(width, height);
    }

    public void actionPerformed(ActionEvent e)
    {
        String actionCommand = e.getActionCommand();

        if ("add".equals(actionCommand))
        {
            int[] selectedIndices = mAvailableValueList.getSelectedIndices();
            // Indices are walked from the highest down so that each removal leaves the lower
            // indices still pointing at their items. Selected values therefore append to the
            // current list in reverse order: picking X at 0 and Z at 2 appends Z, then X.
            for (int i = selectedIndices.length - 1; i >= 0; --i)
            {
                Object availableValue = mAvailableValueListModel.getElementAt(selectedIndices[i]);
                mAvailableValueListModel.remove(selectedIndices[i]);

                mCurrentValueListModel.addElement(availableValue);
            }

            // Reselects the first remaining entry so the next Add has something to act on; an
            // emptied list is left without a selection.
            if (!mAvailableValueListModel.isEmpty())
                mAvailableValueList.setSelectedIndex(0);
        }
        else if ("remove".equals(actionCommand))
        {
            int[] selectedIndices = mCurrentValueList.getSelectedIndices();
            // Uses the same descending walk as Add, for the same reason.
            for (int i = selectedIndices.length - 1; i >= 0; --i)
            {
                Object currentValue = mCurrentValueListModel.getElementAt(selectedIndices[i]);
                mCurrentValueListModel.remove(selectedIndices[i]);

                // keep at least one column in the current list
                if(mCurrentValueListModel.isEmpty())
                {
                    JOptionPane.showMessageDialog(mParent, "At least one column need to be displayed.");
                    mCurrentValueListModel.addElement(currentValue);
                }
                else
                {
                    mAvailableValueListModel.addElement(currentValue);
                }
            }

            if (!mCurrentValueListModel.isEmpty())
                mCurrentValueList.setSelectedIndex(0);
        }
        else if ("reset".equals(actionCommand))
        {
            // Rebuilds both lists from the flags stored in mSettings for the current type,
            // dropping moves made since OK or the last type switch.
            mAvailableValueListModel = createAvailableListModel();
            mAvailableValueList.setModel(mAvailableValueListModel);
            mAvailableValueList.repaint();
            mAvailableValueList.setSelectedIndex(0);
            mCurrentValueListModel = createCurrentListModel();
            mCurrentValueList.setModel(mCurrentValueListModel);
            mCurrentValueList.repaint();
            mCurrentValueList.setSelectedIndex(0);
        }
        else if ("ok".equals(actionCommand))
        {
            // The lists are written into mSettings and to disk before ColumnManager is called, so
            // it receives the updated map.
            saveSetting();
            ColumnManager.getInstance().fireColumnChanged(mSettings);
            hide();
            // transfer focus to log viewer table
            if ( mParent instanceof LogViewerMainFrame ) {
              ((LogViewerMainFrame) mParent).getLogViewerApplication().focusedTableChanged();
            }
        }
        else if("cancel".equals(actionCommand))
        {
            // Hides without calling saveSetting; lists already stored into mSettings by a type
            // switch stay in that map.
            setVisible(false);
        }
        else if ("ComboBox".equals(actionCommand))
        {
            String logType = mComboBox.getSelectedItem().toString();
            // Reselecting the type already shown does nothing.
            if (mPreviousLogType.equals(logType))
                return;

            // save new setting for the previously selected combobox item
            Map settings = new HashMap();

            // Writes the lists back for the type being left. Available entries get the flag false
            // and current entries get true, and both are collected in a fresh map keyed by column
            // ID.
            for (int i = 0; i < mAvailableValueListModel.size(); i++)
            {
                ColumnSettings availCol = (ColumnSettings)mAvailableValueListModel.get(i);
                availCol.setIsDefaultDisplay(false);
                settings.put(availCol.getID(), availCol);
            }

            for (int i = 0; i < mCurrentValueListModel.size(); i++)
            {
                ColumnSettings currentCol = (ColumnSettings)mCurrentValueListModel.get(i);
                currentCol.setIsDefaultDisplay(true);
                settings.put(currentCol.getID(), currentCol);
            }

            // This must happen before resetAction, which replaces both models with ones built for
            // the newly selected type.
            mSettings.put(mPreviousLogType, settings);

            // update UI
            resetAction();
            mPreviousLogType = logType;
        }
    }

    /**
     * Does the same rebuild as the reset command: both lists reload from mSettings for the type
     * now in the combo box and select their first entry.
     */
    private void resetAction()
    {
        mAvailableValueListModel = createAvailableListModel();
        mAvailableValueList.setModel(mAvailableValueListModel);
        mAvailableValueList.repaint();
        mAvailableValueList.setSelectedIndex(0);
        mCurrentValueListModel = createCurrentListModel();
        mCurrentValueList.setModel(mCurrentValueListModel);
        mCurrentValueList.repaint();
        mCurrentValueList.setSelectedIndex(0);
    }

    /**
     * Does the same flag write-back as the ComboBox branch, stored under the selected type, then
     * serializes the whole map for all types.
     */
    private void saveSetting()
    {
        Map settings = new HashMap();

        for (int i = 0; i < mAvailableValueListModel.size(); i++)
        {
            ColumnSettings availCol = (ColumnSettings)mAvailableValueListModel.get(i);
            availCol.setIsDefaultDisplay(false);
            settings.put(availCol.getID(), availCol);
        }

        for (int i = 0; i < mCurrentValueListModel.size(); i++)
        {
            ColumnSettings currentCol = (ColumnSettings)mCurrentValueListModel.get(i);
            currentCol.setIsDefaultDisplay(true);
            settings.put(currentCol.getID(), currentCol);
        }

        mSettings.put(mComboBox.getSelectedItem().toString(), settings);

        //write to file
        try
        {
            // The file is replaced on each save. A failure to open or write it is only logged, so
            // OK still passes the in-memory map on.
            String home = System.getProperty("user.home");

            FileOutputStream fileOut = new FileOutputStream(home + java.io.File.separator + "ColumnCustomizer.ser");
            ObjectOutputStream out = new ObjectOutputStream(fileOut);
            out.writeObject(mSettings);
            out.flush();
            out.close();
        }
        catch(FileNotFoundException e)
        {
        // log the exception
        mLogger.logException( e );
        }
        catch(IOException ex)
        {
             // log the exception
            mLogger.logException( ex );
        }
    }

    /**
     * Collects the columns of the selected type whose display flag is false, in the iteration
     * order of that type's map. A missing type or a null mSettings gives an empty model.
     */
    private DefaultListModel createAvailableListModel()
    {
        DefaultListModel model = new DefaultListModel();

        String logType = mComboBox.getSelectedItem().toString();
        Map settings = null;

        if (mSettings != null)
            settings = (Map)mSettings.get(logType);

        if (settings != null)
        {
            Set valueSet = settings.entrySet();
            Iterator itr = valueSet.iterator();
            while(itr.hasNext())
            {
                Map.Entry entry = (Map.Entry)itr.next();
                if (!((ColumnSettings)entry.getValue()).isDefaultDisplay())
                    model.addElement(entry.getValue());
            }

            return model;
        }

        return model;
    }

    /**
     * The counterpart of createAvailableListModel, keeping the columns whose flag is true.
     */
    private DefaultListModel createCurrentListModel()
    {
        DefaultListModel model = new DefaultListModel();

        String logType = mComboBox.getSelectedItem().toString();
        Map settings = null;

        if (mSettings != null)
            settings = (Map)mSettings.get(logType);

        if (settings != null)
        {
            Set valueSet = settings.entrySet();
            Iterator itr = valueSet.iterator();
            while(itr.hasNext())
            {
                Map.Entry entry = (Map.Entry)itr.next();
                if (((ColumnSettings)entry.getValue()).isDefaultDisplay())
                    model.addElement(entry.getValue());
            }

            return model;
        }

        return model;
    }

    /**
     * The combo box entries; their order is the key set iteration order of mSettings.
     */
    private Object[] getLogTypes()
    {
    return mSettings.keySet().toArray();
    }

    class LogTypeListListener implements ListSelectionListener
    {
        public void valueChanged(ListSelectionEvent e)
        {
        }
    }

    class CurrentValueListListener implements ListSelectionListener
    {
        public void valueChanged(ListSelectionEvent e)
        {
        }
   }

    class AvailableValueListListener implements ListSelectionListener
    {
        public void valueChanged(ListSelectionEvent e)
        {
        }
    }

    private void closeWindow() {
      setVisible( false );
    }

    /**
     * Bound to the C key; closes the dialog without saving, like Cancel.
     */
    private class EscapeAction implements ActionListener {
        public void actionPerformed (ActionEvent ae) {
          ColumnCustomizer.this.closeWindow();
        }
    }
}
