/*
 * Stand-in for the SQL trace's SQLTraceXMLFormatter (outside code, not served): one XML element a
 * record and line, the statement as its text:
 *   <sql time="<ms>" severity="<SEVERITY>" thread="..." source="..." id="...">statement</sql>
 */
package com.sap.sql.trace;

import com.sap.tc.logging.Formatter;
import com.sap.tc.logging.FormatterType;
import com.sap.tc.logging.LogRecord;
import com.sap.tc.logging.Severity;

import java.io.StringReader;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class SQLTraceXMLFormatter extends Formatter {

	public FormatterType getFormatterType() {
		return FormatterType.SQLTRACEFORMAT;
	}

	public String format(LogRecord record) {
		return "<sql time=\"" + record.getTime().getTime() + "\" severity=\"" + Severity.toString(record.getSeverity())
				+ "\" thread=\"" + xml(record.getThreadName()) + "\" source=\"" + xml(record.getSourceName())
				+ "\" id=\"" + xml(record.getId()) + "\">" + xml(record.getMsgClear()) + "</sql>";
	}

	private static String xml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("\n", "&#10;").replace("\r", "&#13;");
	}

	public LogRecord parse(String line) {
		if (!line.startsWith("<sql ")) {
			return null;
		}
		try {
			Element sql = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(line))).getDocumentElement();
			return new LogRecord(new Date(Long.parseLong(sql.getAttribute("time"))),
					Severity.parse(sql.getAttribute("severity")), sql.getAttribute("source"),
					sql.getAttribute("thread"), sql.getAttribute("id"), sql.getTextContent());
		} catch (Exception e) {
			return null;
		}
	}
}
