/*
 * Command-line tool that loads connection properties from the file given as its only argument and
 * opens a JRMP LVMBeanServer with them. It prints the server's total MBean count, then the
 * LogName, LogPath and ObjectName of every MBean whose j2eeType is the LVLOG log type, followed by
 * how many it found.
 */
package com.ixnolor.bam.logcontroller;

import com.ixnolor.bam.jmx.connector.LVMBeanServer;
import com.ixnolor.bam.jmx.connector.LVMBeanServerFactory;
import com.ixnolor.bam.util.LogTypeEnumeration;

import java.io.FileInputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;

import javax.management.ObjectName;

/**
 * This class pings all log-MBeans which are contained in an LVMBeanServer.
 */

public class LogMBeanPing{

  
  private static void printLogsInfo(LVMBeanServer mbeanServer,String type) throws Exception{
    // Matches MBeans in any domain whose j2eeType key equals the given type, whatever other keys
    // they carry.
    ObjectName objNamePattern=new ObjectName("*:j2eeType="+type+",*");
    Collection names=mbeanServer.queryNames(objNamePattern ,null);
    int counter=0;

    for(Iterator itr=names.iterator();itr.hasNext();){
      ObjectName name=(ObjectName)itr.next();
      // Both attributes are cast to String, so an MBean with a non-string value here aborts the
      // whole listing.
      String logName=(String)mbeanServer.getAttribute(name,"LogName");
      String logPath=(String)mbeanServer.getAttribute(name,"LogPath");
      System.out.println("LogName: "+logName);
      System.out.println("    LogPath: "+logPath);
      System.out.println("    ObjectName: "+name+"\n");
      counter++;
    }
    
    System.out.println(type+": "+counter+"\n");
  }

  public static void main(String[] args){
    // Exactly one argument is accepted.
    if(args.length<1 || args.length>1){
      System.err.println("Invalid argument");
      System.err.println("Usage: LogMBeanPing <path of startupLoggin.properties>");
      return;
    }

    try{
      String startPropFile=args[0];
      Properties configProps=new Properties();
      FileInputStream in = new FileInputStream(startPropFile);
      // The stream is closed even if loading the properties fails.
      try {
        configProps.load(in);
      } finally {
        in.close();
      }
      LVMBeanServer mbeanServer=LVMBeanServerFactory.createJRMPLVMBeanServer(configProps);

      System.out.println("MBeans: "+mbeanServer.getMBeanCount()+"\n");

      printLogsInfo(mbeanServer,LogTypeEnumeration.LVLOG_TYPE.toString());
    }catch(Throwable ex){
      ex.printStackTrace();
    }
  }
}
