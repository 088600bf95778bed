/*
 * Represents a byte range with inclusive start and end offsets, where a negative end means the
 * range has no upper bound. A segment can test whether it holds an offset or lies inside a sized
 * range, and can report its length, copy itself and sort against another segment.
 */
package com.vivo.popcorn.base.seg;

import java.io.Serializable;

public class Segment  implements Serializable, Comparable<Segment> {

	private static final long serialVersionUID = -8394420981858007246L;

	public long start;
	public long end;
	
	/**
	 * The default of start 0 and end -1 is an open range, so contains() is true for every offset
	 * of 0 or more.
	 */
	public Segment() {
		this.start = 0;
		this.end = -1;
	}
	
	public Segment(long start, long end) {
		this.start = start;
		this.end =end;
	}

	public boolean contains(long offset) {
		if(offset >= this.start) {
			// A negative end removes the upper bound, so Segment(100, -1) contains 5000 but not
			// 99.
			if(this.end<0 || this.end>= offset){
				return true;
			}
		}

		return false;
	}
	
	public boolean in(Segment external) {
		// Only a sized outer range can hold this one, so an open or sentinel-ended external always
		// gives false.
		if(external!=null && !external.invalidSize()) {
			if(this.start >= external.start && this.end <= external.end ) {
				return true;
			}
		}
	
		return false;
	}
	
	public boolean invalidSize() {
		// An end of -1, an end below start, or an end equal to Integer.MAX_VALUE or Long.MAX_VALUE
		// all count as unsized.
		if(this.end<0 || this.end<this.start || this.end == Integer.MAX_VALUE || this.end == Long.MAX_VALUE) {
			return true;
		}
		
		return false;
	}

	public long length() {
		// Bounds are inclusive, so 0-99 gives 100 and the default 0 to -1 gives 0.
		return this.end-this.start+1;
	}
	
	@Override
	public String toString() {
		return String.format("Segment:%s-%s:%s", this.start, this.end, this.length());
	}
	
	@Override
	public Segment clone() {
		Segment item = new Segment();
		item.start = this.start;
		item.end = this.end;
		return item;
	}

    @Override
    public int compareTo(Segment oth) {
        if (this == oth) {
            return 0;
        }
        
        // A null argument sorts after this segment.
        if (oth == null) {
            return -1; 
        }
        
        // Segments sort by start and then by end, so 0-9 comes before 0-19, which comes before
        // 5-6.
        if (this.start <  oth.start) {
	        return -1;
	    } else if (this.start ==  oth.start) {
	        if (this.end < oth.end) {
	            return -1;
	        }else if (this.end > oth.end) {
	            return 1;
	        }else {
	            return 0;
	        }
	    }else {
	        return 1;
	    }
	}
}
