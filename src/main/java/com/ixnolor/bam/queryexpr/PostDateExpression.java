package com.ixnolor.bam.queryexpr;

import com.ixnolor.bam.logcontroller.LogRecord;
import com.ixnolor.bam.logcontroller.MonitoredData;
import com.ixnolor.bam.logcontroller.MonitoredDataDefinition;
import com.ixnolor.bam.util.BAMAppException;
import com.ixnolor.bam.util.SUID;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Implements the syntax and behavior of the condition to be searched after a
 * specific date within the {@link LogRecord}.
 */

public class PostDateExpression extends SingleQueryExpression {

	/**
	 * <code>serialVersionUID</code>
	 */
	public static final long serialVersionUID = SUID.getID();

	/**
	 * The display name of the search condition
	 */
	public static final String OPERATION_DISPLAY_NAME = "Search after a specific Date";

	/**
	 * The searching parameter name
	 */
	public static final String REG_EXPR_PARAM_NAME = "after";

	/**
	 * The type code distinguishes "after" from "before" (30).
	 */
	public static final int EXPRESSION_TYPE = 40;

	// The date to be searched against. This date serves as a search criterion.
	private Date mDateToBeSearchedAgainst;

	/**
	 * Constructor which takes a java.util.Date as parameter and searches the
	 * "time" monitored data of the log records.
	 * 
	 * @param dateToBeSearchedAgainst -
	 *            the date to act as a search criterion.
	 * @throws BAMAppException
	 */
	public PostDateExpression(Date dateToBeSearchedAgainst)
			throws BAMAppException {
		// Builds its own "time" definition so this constructor works without a caller-supplied
		// one.
		super(new MonitoredDataDefinition("time", "Date",
				new ArrayList(), true, true, true, "Normal", "", "",
				1, 10, false), OPERATION_DISPLAY_NAME);

		// The date is held in both the field and the parameter. evaluate and getDate prefer the
		// field.
		mDateToBeSearchedAgainst = dateToBeSearchedAgainst;

		ParameterDescriptor param = new ParameterDescriptor(
				REG_EXPR_PARAM_NAME, Date.class);
		param.setValue(dateToBeSearchedAgainst);

		Set parameters = new HashSet();
		parameters.add(param);

		setSearchParameters(parameters);
	}

	/**
	 * Constructor
	 * 
	 * @param aDataDef
	 *            the monitored data to be searched
	 */
	public PostDateExpression(MonitoredDataDefinition aDataDef) {
		super(aDataDef, OPERATION_DISPLAY_NAME);

		ParameterDescriptor param = new ParameterDescriptor(
				REG_EXPR_PARAM_NAME, Date.class);

		Set parameters = new HashSet();
		parameters.add(param);

		setSearchParameters(parameters);
	}

	public boolean evaluate(LogRecord aLogRecord) {

		Date dateToBeSearched = null;

		MonitoredData md = null;

		if (mMonitoredDataDef == null)
			return true;

		// The field is filled from the parameter on the first call that finds a value. After that,
		// later changes to the parameter are ignored.
		if (mDateToBeSearchedAgainst == null) {
			Date regExp = ((Date) getSearchParameter(REG_EXPR_PARAM_NAME).getValue());
			// Without any date, every record matches.
			if (regExp == null && mDateToBeSearchedAgainst == null)
				return true;

			mDateToBeSearchedAgainst = regExp;
		}

		// The lookup always uses the key "time", whatever definition was given. The definition
		// only serves the null check above.
		md = aLogRecord.getMonitoredDataByKey("time");

		if (md != null) {
			dateToBeSearched = 
				(Date) md.getValue();
			// The comparison is strict, so a record stamped exactly at the date does not match.
			// The "time" value must be a Date.
			return dateToBeSearched.after(mDateToBeSearchedAgainst);

		} else {
			// Records without a "time" entry always match.
			return true;
		}
	}

	public int getqueryType() {
		return EXPRESSION_TYPE;
	}

	/**
	 * Gets the date to be searched against.
	 * 
	 * @return java.util.Date, the date to be searched against.
	 */
	public Date getDate() {
		// Caches the parameter value the same way evaluate does. It may still return null.
		if (mDateToBeSearchedAgainst == null) {
			mDateToBeSearchedAgainst = (Date) getSearchParameter(REG_EXPR_PARAM_NAME).getValue();
		}

		return mDateToBeSearchedAgainst;
	}

	public String printExpression() {
		// Prints the parameter value, not the cached field, and requires it to be non-null. The
		// hour is not zero-padded.
		Date d = (Date) getSearchParameter(REG_EXPR_PARAM_NAME).getValue();
		String date = new SimpleDateFormat("H:mm:ss:SSS - MM/dd/yyyy")
				.format(d);
		return new StringBuffer().append("After ").append(date)
				.toString();
	}
}
