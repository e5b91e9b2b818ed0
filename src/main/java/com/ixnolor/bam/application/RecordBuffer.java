package com.ixnolor.bam.application;

import com.ixnolor.bam.logcontroller.LogQueryResultset;
import com.ixnolor.bam.logcontroller.LogRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Holds up to mBufferSize records from one RecordSource and a pointer to the current record. It
 * fetches again when the pointer leaves the list.
 */
public class RecordBuffer {


    public final static int LATEST = 0; 
    public final static int OLDEST = 1; 
    public final static int NEXT = 2;
    public final static int PREVIOUS = 3;
    
    private final static int mBufferSize = 50;	
    private RecordSource recordSource;
    private List someLogRecords;
    private int mPointer;
    private List caughtExceptions;
    private long counter;
    private boolean isTimedOut = false;
    private int lastPointer;

    private int mDirection;
    private boolean latestEOF, oldestEOF;
	/**
	 * 99 matches no direction, so reverseLastCall does nothing until a fetch has returned records.
	 */
	private int lastCall, lastCallSize;
	private LogRecord oldLogRecord;
    
    
	public RecordBuffer(RecordSource recordSource, int startDirection) {

		this.recordSource = recordSource;
		mDirection = startDirection;
		oldLogRecord = null;
		latestEOF = false;
		oldestEOF = false;
		lastCall = 99;
		lastCallSize = -1;
		lastPointer = -1;
		caughtExceptions = new ArrayList();
		counter = 0;
		isTimedOut = false;
		
		fillBuffer();
	}

    public void setDirection(int direction) {

		//case1 reverse NEXT to PREV
		if (mDirection == NEXT && direction == PREVIOUS) {
			
			//if lastPointer is still valid
			if (lastPointer != -1 && lastPointer < someLogRecords.size()) {
				// After turning around, the pointer goes back to the last record taken, so that
				// record is offered again.
				mPointer = lastPointer;
			} else { //fill buffer with a previous call
				mDirection = direction;
				fillBuffer();
			}

		//case2 reverse PREV to NEXT
		} else if (mDirection == PREVIOUS && direction == NEXT) {
			
			//if lastPointer is still valid
			if (lastPointer != -1) {
				mPointer = lastPointer;
				
			} else { //fill buffer with a next call
				mDirection = direction;
				fillBuffer();
			}
		} 
		
		// if this buffer has timed out last time, and in the current direction no records were found
		// because of timeout, then try again now with a different direction.
		if (isTimedOut && (someLogRecords == null || someLogRecords.size() == 0)) {
			// Fetches in whatever direction mDirection holds at this point, which may still be the
			// old one.
			fillBuffer();
		}		
		mDirection = direction;
    }
    
    /**
     * Reading does not move the pointer; only resetBufferPointer does. Both getters return the
     * record at mPointer, since the list order already follows the direction.
     */
    public LogRecord getNext(){

        LogRecord lr = null;

	    if (someLogRecords != null) {
	    	
	    	//if the pointer is not within valid range (0 <= mPointer < someLogRecords.size())
	    	if (mPointer < 0 || mPointer >= someLogRecords.size()) {
	    		
	    	} else {
	    		lr = (LogRecord)someLogRecords.get(mPointer);
	    		oldLogRecord = lr;	    	
	     	}
	    } 
	    return lr;
    }
    
    public LogRecord getPrevious() {
    	
        LogRecord lr = null;

	    if (someLogRecords != null) {
	    	
	    	//if the pointer is not within valid range (0 <= mPointer < someLogRecords.size())
	    	if (mPointer < 0 || mPointer >= someLogRecords.size()) {
	
	    	} else {
	    		lr = (LogRecord)someLogRecords.get(mPointer);
	    		oldLogRecord = lr;
	    	}
	    }   
	    return lr;
   }
    
    public void resetBufferPointer(LogRecord chosenLR) {        
		//if the last LR fetched from this buffer was chosen, then we should update
		//the position of the buffer
		if (chosenLR == oldLogRecord) {
			// The position before the move is kept so setDirection can return to the record just
			// taken.
			lastPointer = mPointer;
			if (mDirection == NEXT) {
				mPointer++;
			} else {
				mPointer--;
			}
			checkBuffer();
		}
    }
   
    private List tempSort(List someList) {

    	Collections.reverse(someList);
    	return someList;
   }
    
    
    private void addCaughtExceptions(List LQRSCaughtExceptions) {
		Iterator itr = LQRSCaughtExceptions.iterator();
		while (itr.hasNext()) {
			Throwable e = (Throwable) itr.next();
			if (! caughtExceptions.contains(e)) {
			caughtExceptions.add(e);
			}
		}
	}


	private void fillBuffer() {
	        
		LogQueryResultset lqrs = null;
		List tempSortRS = null;
		
		//initial getOldest
		if (mDirection == OLDEST) {
		    lqrs = recordSource.getOldest(mBufferSize);
		    //set buffer to next and set pointer at 0 (oldest)
			mDirection = NEXT;
		    mPointer = 0;
		    tempSortRS = new ArrayList(lqrs.getResult());
	    
		//initial getLatest
		} else if (mDirection == LATEST) {
			lqrs = recordSource.getLatest(mBufferSize);
			//set buffer to previous and set pointer at end of returned list (latest)
			mDirection = PREVIOUS;
			// The list is reversed and the pointer starts at its last index. In PREVIOUS direction
			// it counts down, for example from 49 to 0, and then the buffer fetches again.
			mPointer = lqrs.getResult().size() - 1;
			tempSortRS = new ArrayList(lqrs.getResult());
			//reverse the list to start with list.size (since this is the latest)
			tempSortRS = tempSort(tempSortRS);
		
		//extend postfix	
		} else if (mDirection == NEXT && ! latestEOF) {
			reverseLastCall();
		    lqrs = recordSource.getNext(mBufferSize);
		    mPointer = 0;
		    tempSortRS = new ArrayList(lqrs.getResult());
		    
		//extend prefix	
		} else if (mDirection == PREVIOUS && ! oldestEOF) {
			reverseLastCall();
			lqrs = recordSource.getPrevious(mBufferSize);
			
			mPointer = lqrs.getResult().size() - 1;
			
			tempSortRS = new ArrayList(lqrs.getResult());
			
			tempSortRS = tempSort(tempSortRS);
		}
		    
		//reset gets values just fetched
		//lqrs can be null if one of the direction conditions is not met
		//i.e. if extend postfix is called while latestEOF==true and dir == NEXT
    	if (lqrs != null) {

    		// records were fetched
    		if (lqrs.getResult().size() > 0) {
				addCaughtExceptions(lqrs.getExceptionsDuringReading());
				lastCall = mDirection;			
				lastCallSize = lqrs.getResult().size();
				someLogRecords = tempSortRS;
	    		lastPointer = -1;
	    		counter +=  lqrs.getCounterOfRecordsRead();
	    		// keep the timeout state of the last fetch
	    		isTimedOut = lqrs.isTimedOut();
	    		
	    		// The end-of-data flags are taken from every fetch that did not time out: records
	    		// read away from an end clear its flag.
	    		if (! isTimedOut) {
	        		latestEOF = lqrs.isLatest();
	        		oldestEOF = lqrs.isOldest();    			
	    		}

    		//result set is empty, set EOF and leave others unchanged. 
    		//Avoid doing last and oldest reset otherwize we loose the last call property, 
    		//which is quite usefull for the extend pre/postfix functionality
    		} else {
				addCaughtExceptions(lqrs.getExceptionsDuringReading());
	    		counter += lqrs.getCounterOfRecordsRead(); 
	    		isTimedOut = lqrs.isTimedOut();
	    		if (! isTimedOut) {
		    		latestEOF = lqrs.isLatest();
		    		oldestEOF = lqrs.isOldest();
	    		}
	    		// -1 makes getNext and getPrevious return null, so the merge skips this buffer.
	    		mPointer = -1;
    		}
		}
		
	} 


	
	private void checkBuffer() {
        // Reached only after this buffer returned a record, so someLogRecords is not null here.
        if (mPointer >= someLogRecords.size() || mPointer < 0){
            fillBuffer();
        }
	 
    }

    
    private void reverseLastCall(){  	
		// move the source back over the records of the last call before reading in the opposite direction
		if (mDirection == PREVIOUS && lastCall == NEXT) {
			// Steps the source back over all but one record of the previous fetch, and the records
			// read are not used. For example, after a NEXT fetch of 50 this calls getPrevious(49).
			recordSource.getPrevious(lastCallSize - 1);
		} else if (mDirection == NEXT && lastCall == PREVIOUS){
			recordSource.getNext(lastCallSize - 1);
		}
    }
    
    public List getCaughtExceptionsFromBuffer() {
		return caughtExceptions;
	}
    
   public long getLogRecordCounter() {
   	return counter;
   }

   
   public void setLogRecordCounter(int value) {
   	this.counter = value;
   }
   
   public boolean isTimedOut() {
   	return isTimedOut;
   }
   
}
