/*
 * Serializable description of one log MBean, holding its ObjectName, host, cluster node, the ID of
 * the MBean server it came from, and a name-to-value map of its attributes. Attribute descriptors
 * and reader metadata are attached later through setters and stay null until then. Putting an
 * attribute under an existing name replaces its value.
 */
package com.ixnolor.bam.logcontroller;

import com.ixnolor.bam.util.SUID;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.Attribute;
import javax.management.ObjectName;

public class LogInfo implements Serializable{

  public static final long serialVersionUID=SUID.getID();
  private String mbeanServerID;
  private Map attributes;
  private ObjectName objectName;
  private String hostName;
  private String clusterNodeName;
  private MetaDataOfReaders readers;
  private Set attributeDescriptors;

  public LogInfo(ObjectName name,
                 String hostName,
                 String clusterNodeName,
                 String mbeanServerID){
    super();
    this.mbeanServerID=mbeanServerID;
    this.objectName=name;
    this.hostName=hostName;
    this.clusterNodeName=clusterNodeName;
    attributes=new HashMap();
  }

  public ObjectName getObjectName(){
    return objectName;
  }

  public void putAttribute(String name,Object value){
    attributes.put(name,value);
  }

  /**
   * Every element must be a javax.management.Attribute, or the cast throws ClassCastException.
   */
  public void putAllAttribute(List attributeList){
    Iterator iter=attributeList.iterator();

    while(iter.hasNext()){
      Attribute attr=(Attribute)iter.next();
      attributes.put(attr.getName(),attr.getValue());
    }
  }

  public Map getAllAttributes(){
    // The view is read-only but live, so later putAttribute calls show through it.
    return Collections.unmodifiableMap(attributes);
  }

  public Object getAttribute(String name){
    return attributes.get(name);
  }

  public String getClusterNodeName(){
    return clusterNodeName;
  }

  public String getHostName(){
    return hostName;
  }

  public Set getAttributeDescriptors(){
    return attributeDescriptors;
  }

  public void setAttributeDescriptors(Set set){
    attributeDescriptors=set;
  }

  public void setMetaDataOfReaders(MetaDataOfReaders readers){
    this.readers=readers;
  }

  public MetaDataOfReaders getMetaDataOfReaders(){
    return readers;
  }

  public String getMbeanServerID(){
    return mbeanServerID;
  }
}
