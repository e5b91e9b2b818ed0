/*
 * A modal form that collects the details of a connection (name, host, port, protocol, routing
 * string, user and password), optionally prefilled from a HostDescriptor. The protocol combo box
 * decides which of the last three fields can be edited. OK notifies the registered ItemListeners
 * and hides the dialog. A listener then reads the entries through getSelectedObjects, while Cancel
 * or Escape only hides the dialog.
 */
package com.ixnolor.bam.view;

import com.ixnolor.bam.jmx.connector.ConnectionProtocol;
import com.ixnolor.bam.jmx.connector.HostDescriptor;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.event.EventListenerList;

public class ConfigurationInputDialog extends JDialog implements
    ActionListener, ItemSelectable
{
    /**
     * Holds the ItemListeners that are notified when OK is pressed.
     */
    EventListenerList   mItemListenerList;

    JButton             btnOk;
    JButton             btnCancel;

    Object[]            mValueList;
    String[]            mParameterList;
    Object[]            mInputFieldList;

    Frame             mParent;

  JTextField mName;
    JTextField mHost;
    JTextField mPort;
    JTextField mRouting;
    JTextField mUser;
    JPasswordField mPassword;
    JComboBox mConnection;

    public ConfigurationInputDialog( Frame parent, String title, HostDescriptor hostDescriptor )
    {
        super( parent, title, true );

        mParent = parent;

        mItemListenerList = new EventListenerList();

        JPanel panel = null;

    JPanel contentPanel = new JPanel();
    contentPanel.setBorder( new EmptyBorder(10,10,10,10) );
    contentPanel.setLayout( new GridBagLayout() );

    getContentPane().add( contentPanel );

    makeComponent( contentPanel, new JLabel("Please specify the following information", JLabel.LEFT), 0, 0, 2, 1, 0, 0 );

    makeComponent( contentPanel, new JLabel("Name"), 0, 1, 1, 1, 0, 0 );
    mName = new JTextField();
    makeComponent( contentPanel, mName, 1, 1, 1, 1, 1, 0 );

        makeComponent( contentPanel, new JLabel("Host name:"), 0, 2, 1, 1, 0, 0 );
        mHost = new JTextField();
        makeComponent( contentPanel, mHost, 1, 2, 1, 1, 1, 0 );

        makeComponent( contentPanel, new JLabel("Port"), 0, 3, 1, 1, 0, 0 );
        mPort = new JTextField();
        makeComponent( contentPanel, mPort, 1, 3, 1, 1, 1, 0 );

        makeComponent( contentPanel, new JLabel("Connection"), 0, 4, 1, 1, 0, 0 );
        mConnection = new JComboBox( new String[] {ConnectionProtocol.JRMP.toString(), ConnectionProtocol.P4.toString(), ConnectionProtocol.NI_JRMP.toString()} );
        makeComponent( contentPanel, mConnection, 1, 4, 1, 1, 1, 0 );
    // The listener is registered before any prefill, so the protocol branch of actionPerformed is
    // already in place when a stored protocol is selected below.
    mConnection.addActionListener( this );

        makeComponent( contentPanel, new JLabel("User"), 0, 5, 1, 1, 0, 0 );
        mUser = new JTextField();
        // Routing, user and password start read-only, which matches the rule for the first
        // protocol in the combo box, JRMP.
        mUser.setEditable( false );
        makeComponent( contentPanel, mUser, 1, 5, 1, 1, 1, 0 );

        makeComponent( contentPanel, new JLabel("Password"), 0, 6, 1, 1, 0, 0 );
        mPassword = new JPasswordField();
        mPassword.setEditable( false );
        makeComponent( contentPanel, mPassword, 1, 6, 1, 1, 1, 0 );

        makeComponent( contentPanel, new JLabel("Routing string"), 0, 7, 1, 1, 0, 0 );
        mRouting = new JTextField();
        mRouting.setEditable( false );
        makeComponent( contentPanel, mRouting, 1, 7, 1, 1, 1, 0 );

        // check if we got a host descriptor; if we do then fill in the fields
        if ( hostDescriptor != null ) {
      mName.setText( hostDescriptor.getApplicationName() );
        mHost.setText( hostDescriptor.getHostName() );
        mPort.setText( hostDescriptor.getPortNumber() );
        mConnection.setSelectedItem( hostDescriptor.getProtocol().toString() );
        // These fields are filled after the protocol is chosen, so the clearing done in the
        // protocol branch of actionPerformed cannot wipe them out.
        mUser.setText( hostDescriptor.getUser() );
        mPassword.setText( hostDescriptor.getPassword() );
        mRouting.setText( hostDescriptor.getRouterString() );
        }


    panel = new JPanel( new FlowLayout(FlowLayout.CENTER) );
        btnOk = new JButton("  OK  ");
        btnOk.addActionListener(this);
        btnCancel = new JButton("Cancel");
        btnCancel.addActionListener(this);
        // Escape is delivered with the cancel button as the event source, so actionPerformed
        // treats it exactly like Cancel.
        btnCancel.registerKeyboardAction( this, KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 ), JComponent.WHEN_IN_FOCUSED_WINDOW );
        panel.add(btnOk);
    panel.add(btnCancel);
        makeComponent( contentPanel, panel, 0, 8, 2, 1, 0, 0 );

    // Enter in the dialog presses OK.
    getRootPane().setDefaultButton(btnOk);
    }


    // return selected objects
    public Object[] getSelectedObjects()
    {
        // A new array is built on each call, in a fixed order that callers index into: 0 name, 1
        // host, 2 port, 3 protocol, 4 routing, 5 user, 6 password. Routing comes before user even
        // though the form shows it last, and the password char array is turned into a String.
        mValueList = new String[ 7 ];
    mValueList[ 0 ] = mName.getText();
        mValueList[ 1 ] = mHost.getText();
        mValueList[ 2 ] = mPort.getText();
        mValueList[ 3 ] = mConnection.getSelectedItem().toString();
        mValueList[ 4 ] = mRouting.getText();
        mValueList[ 5 ] = mUser.getText();
        mValueList[ 6 ] = new String ( mPassword.getPassword() );

        return mValueList;
    }

    public void actionPerformed(ActionEvent e)
    {
        if(e.getSource() == btnOk)
        {
            // Listeners are notified before the dialog hides. The event carries no item, so they
            // fetch the values through getSelectedObjects.
            fireItemEvent(new ItemEvent(this, 0, null, ItemEvent.ITEM_STATE_CHANGED));

            setVisible(false);
        }
        else if(e.getSource() == btnCancel)
        {
            setVisible(false);
        }
        else if(e.getSource() == mConnection)
        {
            String protocol = mConnection.getSelectedItem().toString();
            // JRMP uses none of the optional fields, P4 takes user and password, and any other
            // choice (NI_JRMP) takes only the routing string; the fields a protocol does not use
            // are cleared.
            if(protocol.equals(ConnectionProtocol.JRMP.toString()))
            {
                mRouting.setEditable(false);
                mRouting.setText("");
                mUser.setEditable(false);
                mUser.setText("");
                mPassword.setEditable(false);
                mPassword.setText("");
            }
            else if(protocol.equals(ConnectionProtocol.P4.toString()))
            {
                mRouting.setEditable(false);
                mRouting.setText("");
                mUser.setEditable(true);
                mPassword.setEditable(true);
            }
            else
            {
                mRouting.setEditable(true);
                mUser.setEditable(false);
                mUser.setText("");
                mPassword.setEditable(false);
                mPassword.setText("");
            }
        }
    }

    public void addItemListener(ItemListener listener)
    {
        mItemListenerList.add(ItemListener.class, listener);
    }

    public void removeItemListener(ItemListener listener)
    {
        mItemListenerList.remove(ItemListener.class, listener);
    }

    /**
     * EventListenerList stores class and listener in alternating slots, so the walk steps by two
     * from the last pair and calls the listeners in reverse order of registration.
     */
    protected void fireItemEvent(ItemEvent newEvent)
    {
        Object[] listeners = mItemListenerList.getListenerList();

        for(int i = listeners.length - 2; i >= 0; i -= 2)
            if(listeners[i] == ItemListener.class)
                ((ItemListener) listeners[i + 1]).itemStateChanged(newEvent);
    }

  /**
   * Places a component in a GridBagLayout container, filling in both directions, with 3 px
   * vertical and 2 px horizontal insets. The container must use GridBagLayout and arg must be a
   * JComponent, or the casts throw ClassCastException.
   */
  private void makeComponent(Container container, Object arg, int x, int y, int w, int h,
    double weightx, double weighty)
  {
    GridBagLayout gbl = (GridBagLayout)container.getLayout();
    GridBagConstraints c = new GridBagConstraints();
    c.fill = GridBagConstraints.BOTH;
    c.gridx = x;
    c.gridy = y;
    c.gridwidth = w;
    c.gridheight = h;
    c.weightx = weightx;
    c.weighty = weighty;
    c.insets = new Insets(3, 2, 3, 2);
    JComponent component = (JComponent)arg;
    container.add(component);
    gbl.setConstraints(component, c);

  }
}
