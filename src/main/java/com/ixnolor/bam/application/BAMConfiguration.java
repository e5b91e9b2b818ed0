/*
 * Keeps the configuration XML in memory as a DOM and maps host descriptors to and from Application
 * elements under an Applications root. The constructor loads the file when it exists; otherwise it
 * starts an empty document with no root, which the add and deleteAll methods create on first use.
 * Edits change only the DOM until saveConfiguration writes the root element to the same file.
 * readHostDescriptors parses the elements back into new HostDescriptor objects, filling defaults
 * for missing values.
 */
package com.ixnolor.bam.application;

import com.sap.tc.logging.Location;
import com.ixnolor.bam.jmx.connector.ConnectionProtocol;
import com.ixnolor.bam.jmx.connector.HostDescriptor;
import com.ixnolor.bam.util.BAMConfigurationHandler;
import com.ixnolor.bam.util.BAMRuntimeException;
import com.ixnolor.bam.util.Logger;
import com.ixnolor.bam.util.Tracer;
import com.ixnolor.bam.util.XMLHelper;

import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Reads and writes the host descriptors stored in the BAM configuration XML file.
 */
public class BAMConfiguration {

	private static final Logger mLogger = new Logger(
			BAMConfiguration.class);
	private static final Tracer mTracer = new Tracer(
			BAMConfiguration.class);
	
	private File mBAMConfigFile = null;
	/**
	 * Stays null for a new document until addHostDescriptor, addAll or deleteAll creates the
	 * Applications root.
	 */
	private Element mRoot = null;
    private Document mDocument = null;
    
	public BAMConfiguration(String aFileName) {
        mBAMConfigFile = new File(BAMConfigurationHandler.getFilePath(aFileName));        
	    mTracer.traceInfo("Loading BAMConfiguration ("
	            + this.mBAMConfigFile
	            + ")");
        // A missing path or a directory is not an error; it yields an empty document instead.
        if (mBAMConfigFile.exists() && mBAMConfigFile.isFile()) {
	        try {
	            mDocument = XMLHelper
	                    .buildDOMFromXML(new FileInputStream(mBAMConfigFile));
	        } catch (Exception e) {
	            // Parse and I/O failures are logged, then rethrown as BAMRuntimeException carrying
	            // the file and the cause message.
	            mLogger.logException(e);
				throw new BAMRuntimeException(mLogger.getLocation(),
						"ERROR_READING_BAMCONFIG", new Object[] {
								mBAMConfigFile, e.getMessage() }, e);
	        }
	        // The loaded document element becomes the root whatever its tag name.
	        mRoot = mDocument.getDocumentElement();
	    }
	    else {
	        // No root is appended here, so mRoot remains null.
	        mDocument = XMLHelper.buildDOMFromScratch();
	    }
	}
	
	public BAMConfiguration() {
		this("BAMConfiguration.xml");
	}
	
	/**
	 * Each call parses the DOM again and returns new descriptor objects, so changing them does not
	 * change the document.
	 */
	public List getHostDescriptors() {
	    return readHostDescriptors();
	}
	
	/**
	 * Appends one Application element with ServerName, ConnectionType, RouterString and User
	 * children; there is no check for an existing name, so the same name can appear twice.
	 */
	public void addHostDescriptor(HostDescriptor aHostDescriptor) {
		
		// The URL is stored as one string; readHostDescriptors later splits it at the first colon
		// into host and port.
		String connectionURL = aHostDescriptor.getConnectionURL();
		String connectionType = aHostDescriptor.getProtocol().toString();
		String routerString = aHostDescriptor.getRouterString();
	    String userName = aHostDescriptor.getUser();
		String applicationName = aHostDescriptor.getApplicationName();
		boolean connect = aHostDescriptor.getConnect();

		Text url = mDocument.createTextNode(connectionURL);
		Element serverName = mDocument.createElement("ServerName");
		
		Text connectionText = mDocument.createTextNode(connectionType);
		Element ct = mDocument.createElement("ConnectionType");
		
		Text routerStringText = mDocument.createTextNode(routerString);
		Element rs = mDocument.createElement("RouterString");
	    
        Text userText = mDocument.createTextNode(userName);
        Element user = mDocument.createElement("User");
        
		Element application = mDocument.createElement("Application");

		serverName.appendChild(url);
		ct.appendChild(connectionText);
        // Stored as "true" or "false"; on reading, any value other than "true" counts as false.
        ct.setAttribute("Connect", String.valueOf(connect));
		rs.appendChild(routerStringText);
        user.appendChild(userText);
		application.appendChild(serverName);
		application.appendChild(ct);
		application.appendChild(rs);
        application.appendChild(user);
		application.setAttribute("Name", applicationName);
		
		// Creates the root lazily for a document that started empty.
		if (null == mRoot) {
			mRoot = mDocument.createElement("Applications");
			mDocument.appendChild(mRoot);
		}			

		mRoot.appendChild(application);
	}
	
	public void addAll(List aHostDescriptorList) {

		// nothing to do, create Root node
		if ((aHostDescriptorList == null)
			|| (aHostDescriptorList.isEmpty())) {

			// Even with nothing to add, the root is ensured so a later save has an element to
			// write.
			if (null == mRoot) {
				mRoot = mDocument.createElement("Applications");
				mDocument.appendChild(mRoot);
			}

			return;
		}

		Iterator i = aHostDescriptorList.iterator();
		while (i.hasNext()) {
			addHostDescriptor((HostDescriptor) i.next());
		}
	}

	/**
	 * Removes all nodes of the document and creates a new empty root node.
	 */
	public void deleteAll() {

		// The child list is live, so nodes are removed from the last index down; the decrement
		// inside item() keeps indexes valid after each removal.
		NodeList nodelist = mDocument.getChildNodes();
		for(int i = nodelist.getLength()-1; i >= 0;) 
		{
			mDocument.removeChild(nodelist.item(i--));
		}		
		// All earlier descriptors are gone from the DOM; the file keeps them until
		// saveConfiguration runs.
		mRoot = mDocument.createElement("Applications");
		mDocument.appendChild(mRoot);
			
	}
	
	/**
	 * Matches on the Name attribute only, scanning from the end, and the break removes just one
	 * element, the last one with that name.
	 */
	public void deleteHostDescriptor(HostDescriptor aHostDescriptor) {
		List applications = XMLHelper.getSignificantChildNodes(mRoot);

		String applicationName = aHostDescriptor.getApplicationName();
		// remove Applicationname
		for (int i = applications.size() - 1; i >= 0; i--) {
			Node node = (Node) applications.get(i);
			String name = XMLHelper.getAttributeValue(node, "Name");
			// Objects.equals also treats two nulls as a match.
			if (Objects.equals(applicationName, name)) {
				mRoot.removeChild(node);
				break;
			}
		}
	}
	
	public void deleteAll(List aHostDescriptorList) {
		// A null list is ignored; entries are then removed one by one by name.
		if (aHostDescriptorList == null) {
			return; // nothing to do
		}
		// handle each host descriptor in the list
		for (int i = 0; i < aHostDescriptorList.size(); i++) {
			HostDescriptor hostDescriptor =
				(HostDescriptor) aHostDescriptorList.get(i);
			deleteHostDescriptor(hostDescriptor);
		}
	}
	
	public void saveConfiguration(Frame aFrame) throws BAMRuntimeException {
		try {
	        // The descriptors are parsed only to report their count in the trace.
	        List hostDescriptors = readHostDescriptors();
	        mTracer.traceInfo("Writing " + hostDescriptors.size() + " hosts to <" + mBAMConfigFile + ">");
		    // Writes the root element, not the document node.
		    XMLHelper.printDocumentToFile(mRoot, this.mBAMConfigFile);
			
		} catch (IOException exception) {
			throw new BAMRuntimeException(Location
					.getLocation(this.getClass()), "ERROR_READING_BAMCONFIG",
					new Object[] { mBAMConfigFile.getAbsolutePath(),
							exception.getMessage()}, exception);
		}
	}

	
    /**
     * Builds the host descriptors from the application nodes below the root node.
     */
    private List readHostDescriptors() {
        
        HostDescriptor hostDescriptor = null;

        // Each significant child of the root is treated as one application.
        List list = XMLHelper.getSignificantChildNodes(mRoot);
        
        List result = new ArrayList(list.size());

        for (int i = 0; i < list.size(); i++) {
            String hostName = null;
            String portNumber = null;
            String routerString = null;
            String user = null;
            String connectionType = null;
            // Without a ConnectionType element the host stays enabled.
            boolean connect = true;
            
            Node node = (Node)list.get(i);
            String name = XMLHelper.getAttributeValue(node, "Name");
            
            Node urlNode = XMLHelper.getChildNodeByTag(node, "ServerName");
            if (urlNode != null) {
                String URL = XMLHelper.getTextBetweenTags(urlNode);
                if (URL.length() != 0) {
                    
                    // Example: "host1:50004" gives host "host1" and port "50004"; "a:b:c" gives
                    // host "a" and port "b:c"; with no colon both stay null and fall back to
                    // defaults.
                    int indexOfColon =  URL.indexOf(":");
                    if(indexOfColon >= 0){
                        hostName = URL.substring(0, indexOfColon);
                        portNumber = URL.substring(indexOfColon + 1);
                    }
                }                                
            }
            
            Node connectionTypeNode = XMLHelper.getChildNodeByTag(node, "ConnectionType");
            if (connectionTypeNode != null) {
                Properties p = XMLHelper.getAttributes(connectionTypeNode);
                String connectStr = p.getProperty("Connect");
                // A ConnectionType element lacking the Connect attribute yields null here and so
                // disables the host.
                connect = "true".equals(connectStr);
                connectionType = XMLHelper.getTextBetweenTags(connectionTypeNode);
            }
            
            Node routerStringNode = XMLHelper.getChildNodeByTag(node, "RouterString");
            if (routerStringNode != null) {
                routerString = XMLHelper.getTextBetweenTags(routerStringNode);
            }
            
            Node userNode = XMLHelper.getChildNodeByTag(node, "User");
            if (userNode != null) {
                user = XMLHelper.getTextBetweenTags(userNode);
            }
            
            // Empty or missing values fall back to localhost, port 1099 and protocol "standalone".
            hostName = ( hostName != null && !"".equals( hostName ) ) ? hostName: "localhost";
            portNumber = ( portNumber != null && !"".equals( portNumber ) ) ? portNumber: "1099";
            connectionType = ( connectionType != null && !"".equals( connectionType ) ) ? connectionType: "standalone";
            // Empty router string and user are normalized to null rather than kept as "".
            routerString = ( routerString != null && !"".equals( routerString ) ) ? routerString: null;
            user = ( user != null && !"".equals( user ) ) ? user : null;
            
            // The protocol text is turned into a ConnectionProtocol by getProtocol; the Name
            // attribute becomes the application name.
            hostDescriptor = new HostDescriptor(hostName, portNumber, ConnectionProtocol.getProtocol(connectionType), connect, routerString, user, null, name);
            result.add(hostDescriptor);
        }

        return result;
    }
	
}
