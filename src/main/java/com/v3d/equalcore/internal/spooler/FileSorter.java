package com.v3d.equalcore.internal.spooler;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Utility class for sorting File arrays
 */
public class FileSorter {

	private SpoolerFileHelper timestamps;
	
	public FileSorter() {
		this.timestamps = new SpoolerFileHelper(); 
	}

	/**
	 * Sort an array of files by timestamp
	 * @param array the files to sort
	 * @return list of files ordered by ascending timestamp
	 */
	@NonNull
	public List<File> sortByModified(@NonNull final File[] array) {
		// Arrays.asList wraps the caller's array, so sorting reorders that array in place, and the
		// returned list cannot change size.
		List<File> lst = Arrays.asList(array);
		Collections.sort(lst, new ModifiedTimeComparator());
		return lst;
	}
	
	@NonNull
	List<File> sortRetryFirst(@NonNull final File[] array) {
		List<File> lst = Arrays.asList(array);
		Collections.sort(lst, new RetryFirstComparator());
		return lst;
	}
	
	
	/**
	 * Comparator class for comparing array of File by timestamp
	 * @see SpoolerFileHelper#getTimestampAtEnd(File)
	 */
	private class ModifiedTimeComparator implements Comparator<File> {
	    @Override
	    public int compare(File file1, File file2) {
	        // Despite the class name, files are ordered by the timestamp taken from
	        // getTimestampAtEnd, not by File.lastModified.
	        return Long.valueOf(timestamps.getTimestampAtEnd(file1)).compareTo(Long.valueOf(timestamps.getTimestampAtEnd(file2)));
	    }
	}
	
	private class RetryFirstComparator implements Comparator<File> {
	    @Override
	    public int compare(File file1, File file2) {
	    	// Any name containing "retry" sorts before all others. Ties within each group fall
	    	// back to ascending timestamp.
	    	boolean retry1 = file1.getName().contains("retry");
	    	boolean retry2 = file2.getName().contains("retry");
	    	if (retry1 && !retry2) {
	    		return -1;
	    	} else if (retry2 && !retry1) {
	    		return 1;
	    	}
	        return Long.valueOf(timestamps.getTimestampAtEnd(file1)).compareTo(Long.valueOf(timestamps.getTimestampAtEnd(file2)));
	    }
	}
	
	
}
