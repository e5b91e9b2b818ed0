package com.ixnolor.bam.util;

/**
 * The CircularBuffer provides the functionality of a circular array.
 * It has a capacity and if inserted elements are more than the capacity, the
 * order gets cycled. Elements get replaced from the beginning.
 * <p>
 * Besides the internal indices, the buffer keeps user indices for head and tail,
 * which are incremented or decremented with every element added and which are
 * mapped into the internal array by <code>get(int)</code>.
 * <p>
 * If the user provides <code>0</code> to the constructor, the array of elements
 * is constantly expanded, the index is incremented and no wrapping around is
 * implemented. The user index then refers to the internal index of the array.
 */
public class CircularBuffer {

	private CircList queue;
	
    /**
     * Internal free slot just before the first element. addToHead writes here, then steps back.
     */
    int head;
    
    /**
     * Internal free slot just after the last element. addToTail writes here, then steps forward.
     */
    int tail;
    
    /**
     * User index u is stored in slot u mod bufSize, with negative u mapped into 0..bufSize-1. get
     * accepts user indices from headUserIndex to tailUserIndex inclusive.
     */
    int headUserIndex;
    
    int tailUserIndex;
    
    private boolean lastAddedAtTail;
    
    private boolean isGrowingIndefinitively;
    
    private int bufSize;
    
	/**
	 * Array wrapper. set grows the array by doubling only when writing exactly at index == size,
	 * for example from 1500 to 3000. Any larger index throws ArrayIndexOutOfBoundsException.
	 */
	private class CircList {

		private Object[] _data;
		private int _size;
		
		public CircList(int size) {
			_data = new Object[size];
			_size = size;
		}

		public int size() {
			return _size;
		}

		public Object get(int i) throws ArrayIndexOutOfBoundsException {
			return _data[i];
		}

		public void set(int index, Object o) throws ArrayIndexOutOfBoundsException {
			// In fixed mode nextIndex and previousIndex stay below bufSize, so growth only happens
			// in growing mode.
			if (index == _size) {
				_size *= 2;
				Object[] newData = new Object[_size];
				for (int i=0; i< _data.length; i++) {
					newData[i] = _data[i];
				}
				_data = newData;
			}
			_data[index] = o;
		}

		public Object remove(int index) throws ArrayIndexOutOfBoundsException {
			Object result = get(index);
			_data[index] = null;
			return result;
		}
		
		/**
		 * Keeps the current capacity but drops all references to stored objects.
		 */
		public void empty(){
			_data = new Object[_size]; 
		}
	}
	
  /**
   * Constructs the buffer.
   * @param size the size of the buffer.
   *    if  <code>0</code>, the size is constantly expanded
   *    if  <code>size > 0</code>, the size is fixed
   *  
   */
  public CircularBuffer(int size) {
		
		if(size == 0){
			isGrowingIndefinitively = true;
			
			//start with a default capacity of 1500 elements
			 
			queue = new CircList(1500);
		}else{
			isGrowingIndefinitively = false;
			// In growing mode bufSize stays 0, so reset sets head to -1 and nextIndex never wraps.
			bufSize = size;
			queue = new CircList(size);
		}

  	this.reset();
  }

	/**
	 * Fixed mode wraps around. For example, with bufSize 4, index 3 is followed by 0.
	 */
	private int nextIndex(int index) {
		int result;
		if (this.isGrowingIndefinitively) {
			result = index + 1;
		} else {
			result = (index + 1) % bufSize;
		}
		return result;
	}
  

	/**
	 * Fixed mode only. Index 0 wraps to bufSize - 1, and a positive index just decreases by one.
	 */
	private int previousIndex(int index) throws IllegalArgumentException, IllegalStateException{
		if(this.isGrowingIndefinitively){
			throw new IllegalStateException("Growing buffer does not getPrvious!");
		}
		if(index == 0){
			index = this.bufSize - 1;
		}else if(index < 0){
			throw new IllegalArgumentException("Index in circ buffer is smaller than 0");
		}else{
			index = (index -1) % this.bufSize;
		}
		return index;
	}

  /**
   * Resets the head and tail indices and user indices of the buffer.
   */
   public void reset() {

   	//head is one first.....
  	head = this.bufSize - 1;
   	tail = 0;
   
   	//head is one first.....
  	headUserIndex = -1;
  	tailUserIndex = 0;
   }
   
   /**
    * This method sets the buffer to empty to save storage space
    */
   public void empty(){
   		this.reset();
   		queue.empty();
   }
   
  /**
   * Add object to tail. If the buffer size is reached, the head gets cut off and the index gets incremented
   * @param object object to be added to the tail
   * @return new internal tail index after adding the object
   */
	public int addToTail(Object object) {
		lastAddedAtTail = true;
		queue.set(tail, object);
		tail = this.nextIndex(tail);

		// Tail has reached the slot after head, so the ring is full. Head moves forward and the
		// oldest element is given up.
		if (tail == this.nextIndex(head)) {
			//we are not the last
			head = this.nextIndex(head);
			headUserIndex++;
		}

		tailUserIndex++;
		return tail;
	}
	
	/**
	 * Inform the buffer at which end the pointer now is.
	 * @param pointerAtTail
	 *			whether the pointer is at the tail
	 */
	public void informAboutTurnAbout(boolean pointerAtTail) {
		lastAddedAtTail = pointerAtTail;
	}
  
  /**
   * Adds an object to the head.
   * @return new internal head index after adding the object
   * @param object object to be added to the head
   */
  public int addToHead(Object object)  throws IllegalStateException{

  	// In growing mode there is no slot before index 0 to wrap into, so only fixed buffers accept
  	// head insertions.
  	if(this.isGrowingIndefinitively){
  		throw new IllegalStateException("Growing buffer does not allow adding to head!");
  	}
	lastAddedAtTail = false;
	queue.set(head, object);
	head = this.previousIndex(head);

	// Head has reached the slot before tail, so the ring is full. Tail moves back and the newest
	// element is given up.
	if (head == this.previousIndex(tail)) {
		//we are not the first
		tail = this.previousIndex(tail);
		
		tailUserIndex--;
		
	}
   	headUserIndex--;

      return head;
  }

 
  
  /**
   * Get the object at the user index according handling the wrapping around cases.
   * @param  userIndex  requested user index
   * @return Object at the user index  
   */
   public Object get(int userIndex) throws IllegalArgumentException{
   	
   	//the normal case
   	Object result;
   	
   	if(this.isGrowingIndefinitively){
   		// In growing mode the user index is the array index, with no range check. An index beyond
   		// the capacity throws ArrayIndexOutOfBoundsException.
   		result = this.queue.get(userIndex);
   	}else{
	   	if(userIndex > tailUserIndex || userIndex < headUserIndex){
	   	
			//impossible case
	   		throw new IllegalArgumentException("CircBuffer: get (" + userIndex + ") not in [" + headUserIndex + ", " + tailUserIndex + "]");
	   		
	   	}else{
	   		
	   		if(userIndex > bufSize - 1){
	   			//we have an index that need to be mapped in the buffer
	   			result = queue.get(userIndex % bufSize );	
	   		}else if(userIndex < 0){
				//negative provided indexed
	   			int effectiveUserIndex = this.bufSize + (userIndex % this.bufSize == 0 ? this.bufSize*-1 : userIndex%this.bufSize);
	   			result = queue.get(effectiveUserIndex);	
	   		}else{
	   			result = queue.get(userIndex);
	   		}
	   	}
   	
   	}
   	   return result;
   }

   public String toString() {
	   return "CircBuffer tail,head =[" + tail + ", " + head + "] userIDX (h, t)=[" + 
			  	  this.headUserIndex + ", " + this.tailUserIndex + "] size= " + this.size();
   }

  /**
   * Check if buffer is empty
   * @return true, if there are no elements inside
   */
   public boolean isEmpty() {
      return size() == 0;
   }

  /**
   * Get the Size of the buffer
   * @return size
   */
   public int size() {
        int result;
		if(this.isGrowingIndefinitively){
			// The elements lie between the free slots at the head and tail user indices.
			result = tailUserIndex - headUserIndex - 1;
		}else{
			// tail == head is treated as full. For example, with bufSize 3, head 2 and tail 1, the
			// size is 1 + (3 - 2) - 1 = 1.
			result = (tail == head) ? bufSize : tail+(bufSize-head)-1;
		}
		return result;
		
   }
   
   /**
   * Get the head User index
   * @return head user index
   */
   public int getHeadUserIndex() {
      return headUserIndex;
   }   

   /**
   * Get the tail User index
   * @return tail user index
   */
   public int getTailUserIndex() {
      return tailUserIndex;
   }
  
  	/**
  	 * Moves forward when the last addition was at the tail, otherwise backward. For example, 100
  	 * with size 20 gives 120 or 80.
  	 */
  	public int calculateRequestedStartUserindex(int requestedStartUserindex, int size){
  		int startFrom;
  		
  		if(this.lastAddedAtTail){
  			startFrom = requestedStartUserindex + size;
  		}else{
  			startFrom = requestedStartUserindex - size;
  		}
  	
  		return startFrom;
  	} 

  	/**
  	 * Returns the user index at the end that was written last.
  	 */
  	public int getFilePointerUserIndex(){
  		
  		int index = 0;
  		
  		if(this.lastAddedAtTail){
  			index = this.getTailUserIndex();
  		}else{
  			index = this.getHeadUserIndex();
  		}
  	
  		return index;
  	} 
  	
  	public boolean isLastAddedAtTail() {
		return lastAddedAtTail;
	}
  
}
