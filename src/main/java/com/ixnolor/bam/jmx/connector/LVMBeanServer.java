package com.ixnolor.bam.jmx.connector;

import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.MBeanRegistrationException;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.ReflectionException;

/**
 * The MBean server of a log viewer server as its clients reach it: each call is made on the
 * server's MBeanServer, by the name and parameter types of the MBeanServer method.
 */
public interface LVMBeanServer {

	String getMBeanServerID();

	Integer getMBeanCount();

	boolean isRegistered(ObjectName name);

	Set queryNames(ObjectName name, QueryExp query);

	Object getAttribute(ObjectName name, String attribute)
			throws MBeanException, AttributeNotFoundException, InstanceNotFoundException, ReflectionException;

	void setAttribute(ObjectName name, Attribute attribute) throws InstanceNotFoundException,
			AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException;

	Object invoke(ObjectName name, String operationName, Object[] params, String[] signature)
			throws InstanceNotFoundException, MBeanException, ReflectionException;

	void unregisterMBean(ObjectName name) throws InstanceNotFoundException, MBeanRegistrationException;
}
