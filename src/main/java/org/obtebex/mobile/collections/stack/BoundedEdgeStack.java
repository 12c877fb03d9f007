package org.obtebex.mobile.collections.stack;

import java.util.NoSuchElementException;

import org.apache.commons.collections.BufferOverflowException;
import org.apache.commons.collections.BufferUnderflowException;
import org.apache.commons.collections.buffer.BoundedFifoBuffer;

/**
 * An edge stack which is bounded by a size.  When the bounds of this stack is exceeded
 * an exception will be thrown.
 *
 */
public class BoundedEdgeStack extends BoundedFifoBuffer implements EdgeStack {

	/**
	 * Treats the buffer as a double-ended stack of fixed capacity.
	 */
	public BoundedEdgeStack(int size){
		super(size);
	}
	
	private int getLastIndex(){
		int length = this.maxSize();
		
		// The end index is exclusive, so the last element is just before it, wrapping to the final
		// slot when end is 0.
		return end == 0 ? length - 1 : end - 1;
	}
	
	public Object head(){
		if(isEmpty()){
	        throw new NoSuchElementException();
	    }else{
	        return elements[start];
	    }
	}
	
	public void popHead(){
		super.remove();	
	}
	
	/**
	 * Validates the amount before removing anything, so an invalid amount leaves the stack
	 * unchanged.
	 */
	public void popHead(int amount){
		if(isEmpty()){
            throw new BufferUnderflowException("The buffer is already empty");
        }else{
        	int size = size();
        	
        	/*
        	 * Only allow a positive amount to be specified AND
        	 * the amount to be <= the size() of the buffer 
        	 */
        	if(amount <= 0 || amount > size){
        		throw new IllegalArgumentException("Amount must be > 0 or <= " + size + ". Amount = " + amount);
        	}else{
        		for(int i = 0; i < amount; i++){
        			this.popHead();
        		}
        	}
        }
	}
	
	public boolean pushHead(Object element){
		if (element == null) {
            throw new NullPointerException("Attempted to add null object to buffer");
        }
        
        int length = this.maxSize();

        // Throws when full instead of overwriting.
        if (full) {
            throw new BufferOverflowException("The buffer cannot hold more than " + length + " objects.");
        }
            
        // start reference moves backward, wrapping around to the end
        start--;
        if (start < 0) {
            start = length - 1;
        }
        elements[start] = element;

        // end reference did not move forward see (start == end)
        if (end == start) {
            full = true;
        }
        return true;
	}
	
	
/************************ Tail Methods ************************/
	
	public Object tail(){
		if(isEmpty()){
            throw new NoSuchElementException();
        }else{
        	int lastIndex = getLastIndex();
        	
            return elements[lastIndex];
        }
	}
	
	public void popTail(){
		if(isEmpty()){
            throw new BufferUnderflowException("The buffer is already empty");
        }else{
        	int lastIndex = getLastIndex();
        	// Clears the slot so the stack does not hold a reference to the removed element.
        	elements[lastIndex] = null;
        	end = lastIndex;
        	// Removing any element makes the buffer not full.
        	full = false;
        }
	}
	
	public void popTail(int amount){
		if(isEmpty()){
            throw new BufferUnderflowException("The buffer is already empty");
        }else{
        	int size = size();
        	
        	/*
        	 * Only allow a positive amount to be specified AND
        	 * the amount to be <= the size() of the buffer 
        	 */
        	if(amount <= 0 || amount > size){
        		throw new IllegalArgumentException("Amount must be > 0 or <= " + size + ". Amount = " + amount);
        	}else{
        		for(int i = 0; i < amount; i++){
        			this.popTail();
        		}
        	}
        }
	}
	
	/**
	 * Adding at the tail uses the normal buffer add, which overflows when the buffer is full.
	 */
	public boolean pushTail(Object element){
		return super.add( element );
	}
}
