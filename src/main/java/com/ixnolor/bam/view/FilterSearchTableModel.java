package com.ixnolor.bam.view;

import com.ixnolor.bam.application.Filter;
import com.ixnolor.bam.application.FilterAndSearchHandler;
import com.ixnolor.bam.logcontroller.MonitoredDataDefinition;
import com.ixnolor.bam.queryexpr.ParameterDescriptor;

import java.util.Collection;
import java.util.Iterator;

import javax.swing.table.AbstractTableModel;

/**
 * A table model to show filter informat.
 * The table contains the column name and filtering value:
 * For example:
 * <code>
 * Cell 1                  Cell 2
 * ----                    -----
 * Column        Filtering pattern
 * Severity      High:(Cluster1,Cluster2), Low:(Cluster1, CLuster2) 
 * Category      Performance
 * </code>
 */
public class FilterSearchTableModel extends AbstractTableModel {
  private FilterAndSearchHandler filterAndSearchHandler;
  
  /** The column names. */
  String []columnNames = { 
    "Column", 
    "Filter"   
  };
  
  /**
   * Constructor.
   * @param fsh The FilterAndSearchHandler which holds the filter information. 
   */
  public FilterSearchTableModel(FilterAndSearchHandler fsh) {
    filterAndSearchHandler = fsh;
  }
  
  /**
   * @return The column count.
   */
  public int getColumnCount() {
    //It is always 2 columns.
    return 2;
  }
  
  /**
   * @return The row count. 
   */
  public int getRowCount() {
    //The row count is the number of filters.
    return filterAndSearchHandler.getFilterCount();
  }
  
  /**
   * Get the value at given row and column.
   * @return The value string.
   */
  public Object getValueAt(int rowIndex, int columnIndex) {
    if (filterAndSearchHandler == null) { //should never happen
      return "";
    }

    //Return empty if index not valid
    if( rowIndex >=  getRowCount() || columnIndex >= getColumnCount()) {
      return "";
    }
    
    //Get the currentFilter
    Filter currentFilter = 
      (Filter) filterAndSearchHandler.getFilters().get(rowIndex);
      
    //Get filter description.
    Collection parameters = currentFilter.getParameterDescriptors();
    String parameterDescription = ""; 
    for(Iterator itr = parameters.iterator(); itr.hasNext(); ) {
      ParameterDescriptor descr = (ParameterDescriptor) itr.next();
      // Parameters are written as name=value separated by single spaces, for example "a=1 b=2".
      parameterDescription = parameterDescription + descr.getName() + "=";
      parameterDescription = parameterDescription + descr.getValue().toString();
      if( itr.hasNext()) {
        parameterDescription = parameterDescription + " "; 
      }
    }
 
    //Get the column description.
    String mddDescription = "";
    // A filter without a column shows an empty first cell.
    MonitoredDataDefinition mdd = currentFilter.getColumn();
    if ( mdd != null ) {
      mddDescription = mdd.getDisplayName();
    }
    
    //Get the description for given cell.
    switch(columnIndex) {
      case 0 :
        return mddDescription;
      case 1 :
        return parameterDescription;
    }

    return "";
  }
    
  /** return the column name of given column index. 
   * @param column The column index.
   * @return The column name. 
   */
  public String getColumnName(int column) { 
    // columnNames has exactly two entries, matching getColumnCount.
    return columnNames[column]; 
  }
}
