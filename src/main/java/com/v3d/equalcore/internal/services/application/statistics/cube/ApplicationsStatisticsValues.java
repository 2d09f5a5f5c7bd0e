/*
 * Defines the value columns that application statistics cubes extract from each CubeEvent, grouped
 * into volume, usage and throughput sets. Every column is a Value with a name, an aggregate and a
 * default. Its getValues takes only CubeInsertionModel events: it returns a one-element list for
 * an event it accepts and null otherwise. The columns share no state. They differ only in the
 * filter that decides acceptance and in the field they read; filters include the foreground state
 * 2, data activity, screen on, or a positive byte count.
 */
package com.v3d.equalcore.internal.services.application.statistics.cube;

import com.v3d.equalcore.internal.cube.Aggregates;
import com.v3d.equalcore.internal.cube.CubeEvent;
import com.v3d.equalcore.internal.cube.Value;
import com.v3d.equalcore.internal.services.application.statistics.cube.insertion.CubeInsertionModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Value columns of the application statistics cubes
 */
public final class ApplicationsStatisticsValues
{
	/**
	 * Volume values
	 */
	static class Volume
	{
	    /** Uploaded foreground volume (state 2 is the foreground state) */
	    static final Value<Long> uploadedForegroundVolume = new Value<Long>("UPLOADED_FOREGROUND_VOLUME", Aggregates.addLong, 0L) {
	        // State 2 selects foreground and the background entries test != 2. So for each direction,
	        // every CubeInsertionModel lands in exactly one of the two entries. Data activity is not
	        // checked in this class.
	        @Override
	        public List<Long> getValues(CubeEvent pData) {
	            // For example, a state 2 event with 500 uploaded and 2000 downloaded bytes gives
	            // 500 here and 2000 in the foreground download entry, while both background
	            // entries return null.
	            if (pData instanceof CubeInsertionModel && ((CubeInsertionModel) pData).getState() == 2) {
	                // The double-brace form creates a new anonymous ArrayList subclass of capacity
	                // 1 on every accepted event, holding exactly the one value.
	                return new ArrayList<Long>(1) {{
	                    add(((CubeInsertionModel) pData).getUploadedBytes());
	                }};
	            }

	            // An event that is not a foreground CubeInsertionModel gets null, not an empty
	            // list.
	            return null;
	        }
	    };

	    /** Downloaded foreground volume */
	    static final Value<Long> downloadedForegroundVolume = new Value<Long>("DOWNLOADED_FOREGROUND_VOLUME", Aggregates.addLong, 0L) {
	        @Override
	        public List<Long> getValues(CubeEvent pData) {
	            // Must keep the same == 2 test as the foreground upload, so the two directions split
	            // events identically.
	            if (pData instanceof CubeInsertionModel && ((CubeInsertionModel) pData).getState() == 2) {
	                return new ArrayList<Long>(1) {{
	                    // Reads getDownloadedBytes where the upload entry reads getUploadedBytes;
	                    // the state test is the only filter.
	                    add(((CubeInsertionModel) pData).getDownloadedBytes());
	                }};
	            }

	            return null;
	        }
	    };

	    /** Uploaded background volume */
	    static final Value<Long> uploadedBackgroundVolume = new Value<Long>("UPLOADED_BACKGROUND_VOLUME", Aggregates.addLong, 0L) {
	        @Override
	        public List<Long> getValues(CubeEvent pData) {
	            // Any state other than 2 counts as background, including states that no entry names.
	            if (pData instanceof CubeInsertionModel && ((CubeInsertionModel) pData).getState() != 2) {
	                return new ArrayList<Long>(1) {{
	                    add(((CubeInsertionModel) pData).getUploadedBytes());
	                }};
	            }

	            return null;
	        }
	    };

	    /** Downloaded background volume */
	    static final Value<Long> downloadedBackgroundVolume = new Value<Long>("DOWNLOADED_BACKGROUND_VOLUME", Aggregates.addLong, 0L) {
	        @Override
	        public List<Long> getValues(CubeEvent pData) {
	            // Uses the same != 2 test as the background upload but reads downloaded bytes, so
	            // each event's download falls either here or in the foreground download entry.
	            if (pData instanceof CubeInsertionModel && ((CubeInsertionModel) pData).getState() != 2) {
	                // For example, a state 0 event with 300 downloaded bytes gives 300 here.
	                return new ArrayList<Long>(1) {{
	                    add(((CubeInsertionModel) pData).getDownloadedBytes());
	                }};
	            }

	            return null;
	        }
	    };

	    /** Measure time */
	    static final Value<Long> measureTime = new Value<Long>("MEASURE_TIME", Aggregates.maxLong, 0L) {
	        // Records the span of one event, e.g. begin 1000 and end 61000 give 60000. An end earlier
	        // than the begin gives a negative value. Aggregated with maxLong, not addLong.
	        @Override
	        public List<Long> getValues(CubeEvent pData) {
	            // Unlike the volume entries, this accepts any state, so foreground and background
	            // events both give a span, with no data-activity filter either.
	            if (pData instanceof CubeInsertionModel) {
	                return new ArrayList<Long>(1) {{
	                    add(((CubeInsertionModel) pData).getEndTimeStamp() - ((CubeInsertionModel) pData).getBeginTimeStamp());
	                }};
	            }

	            return null;
	        }
	    };

	    /** Parsing method */
	    static final Value<Long> parsingMethod = new Value<Long>("PARSING_METHOD", Aggregates.rawLong, -1L) {
	        // -1 is both the skip marker and this entry's default, so an event without a parsing
	        // method adds nothing. This is the only entry aggregated with rawLong.
	        @Override
	        public List<Long> getValues(CubeEvent pData) {
	            // getParsingMethod is widened to long only after the -1 test; for example, a
	            // method of 3 gives 3 while -1 gives null.
	            if (pData instanceof CubeInsertionModel && ((CubeInsertionModel) pData).getParsingMethod() != -1) {
	                return new ArrayList<Long>(1) {{
	                    add((long) ((CubeInsertionModel) pData).getParsingMethod());
	                }};
	            }

	            return null;
	        }
	    };
	}

	/**
	 * Application Usage Values
	 */
	static class Usage
	{
	    /** Duration */
	    static final Value<Long> duration = new Value<Long>("DURATION", Aggregates.addLong, 0L) {
	        // There is no data-activity check, so every CubeInsertionModel adds its use duration, even
	        // when it is 0.
	        @Override
	        public List<Long> getValues(CubeEvent pData) {
	            if (pData instanceof CubeInsertionModel) {
	                return new ArrayList<Long>(1) {{
	                    // The use duration is cast to long before it is added, as the launch count
	                    // is.
	                    add((long) ((CubeInsertionModel) pData).getUseDuration());
	                }};
	            }

	            return null;
	        }
	    };

	    /** Launches */
	    static final Value<Long> launches = new Value<Long>("LAUNCHES", Aggregates.addLong, 0L) {
	        // Launches are taken from every CubeInsertionModel, with no other filter.
	        @Override
	        public List<Long> getValues(CubeEvent pData) {
	            // An event with 0 launches still yields a list holding 0, not null.
	            if (pData instanceof CubeInsertionModel) {
	                return new ArrayList<Long>(1) {{
	                    add((long) ((CubeInsertionModel) pData).getLaunches());
	                }};
	            }

	            return null;
	        }
	    };

	    /** Usage percentile values (0 to 5) */
	    static final List<Value<Long>> usagePercentiles = new ArrayList<Value<Long>>(6) {{
	        // Builds six entries, PERCENTILE_USAGE_0 to PERCENTILE_USAGE_5, where the throughput
	        // percentiles have ten.
	        for (int i = 0; i < 6; ++i) {
	            //bind and final so it can be used in anonymous class of Value
	            final int index = i;

	            // Each entry's name is built from its index; for example, index 3 gives
	            // PERCENTILE_USAGE_3, and its getValues reads slot 3 of getUsagePercentile.
	            add(new Value<Long>("PERCENTILE_USAGE_" + index, Aggregates.addLong, 0L) {
	                @Override
	                public List<Long> getValues(CubeEvent pData) {

	                    // Unlike the download and upload percentiles, no data-activity test
	                    // applies, so every CubeInsertionModel contributes its six usage slots.
	                    if (pData instanceof CubeInsertionModel) {
	                        // Only the slot at index is read, so each of the six entries sees a
	                        // different slot of the same array.
	                        return new ArrayList<Long>(1) {{
	                            // getUsagePercentile() must return at least six slots, or this index
	                            // throws.
	                            add((long) ((CubeInsertionModel) pData).getUsagePercentile()[index]);
	                        }};
	                    }

	                    return null;
	                }
	            });
	        }
	    }};
	}

	/**
	 * Throughput values
	 */
	public static class Throughput
	{
	    /** Screen on downloaded volume */
	    static final Value<Long> screenOnDownloadedVolume = new Value<Long>("SCREEN_ON_DOWNLOADED_VOLUME", Aggregates.addLong, 0L) {
	        // Takes downloaded bytes only when the event shows both data activity and the screen on.
	        // Any other event, including one that is not a CubeInsertionModel, yields null.
	        @Override
	        public List<Long> getValues(CubeEvent pData) {
	            // The instanceof test and the two flags are checked in separate ifs, and either
	            // flag being false falls through to the final null.
	            if (pData instanceof CubeInsertionModel) {
	                final CubeInsertionModel insertion = (CubeInsertionModel) pData;
	                // For example, a data-active event with the screen off gives null here but
	                // still counts in VOLUME_DOWNLOADED.
	                if (insertion.isDataActivity() && insertion.isScreenOn()) {
	                    return new ArrayList<Long>(1) {{
	                        // Casting pData again reads the same object that insertion holds.
	                        add(((CubeInsertionModel) pData).getDownloadedBytes());
	                    }};
	                }
	            }

	            return null;
	        }
	    };

	    /** Screen on uploaded volume */
	    static final Value<Long> screenOnUploadedVolume = new Value<Long>("SCREEN_ON_UPLOADED_VOLUME", Aggregates.addLong, 0L) {
	        // Uses the same screen-on and data-activity rule as the download counterpart, applied to
	        // uploaded bytes.
	        @Override
	        public List<Long> getValues(CubeEvent pData) {
	            // The instanceof test comes before the local cast, so events that are not
	            // insertions never reach the flag checks.
	            if (pData instanceof CubeInsertionModel) {
	                final CubeInsertionModel insertion = (CubeInsertionModel) pData;
	                // Both flags must be true; a screen-on event without data activity gives null
	                // for upload, as it does for download.
	                if (insertion.isDataActivity() && insertion.isScreenOn()) {
	                    return new ArrayList<Long>(1) {{
	                        add(((CubeInsertionModel) pData).getUploadedBytes());
	                    }};
	                }
	            }

	            return null;
	        }
	    };

	    /** Volume downloaded */
	    static final Value<Long> volumeDownloaded = new Value<Long>("VOLUME_DOWNLOADED", Aggregates.addLong, 0L) {
	        // Unlike the screen-on volumes, this needs only data activity, so screen-off events count
	        // here too.
	        @Override
	        public List<Long> getValues(CubeEvent pData) {
	            if (pData instanceof CubeInsertionModel && ((CubeInsertionModel) pData).isDataActivity()) {
	                return new ArrayList<Long>(1) {{
	                    // An event that is data-active with the screen on gives its downloaded
	                    // bytes to both this entry and SCREEN_ON_DOWNLOADED_VOLUME.
	                    add(((CubeInsertionModel) pData).getDownloadedBytes());
	                }};
	            }

	            return null;
	        }
	    };

	    /** Maximum download throughput */
	    static final Value<Long> maximumDownloadThroughput = new Value<Long>("MAXIMUM_DOWNLOAD_THROUGHPUT", Aggregates.maxLong, 0L) {
	        @Override
	        public List<Long> getValues(CubeEvent pData) {
	            // Uses the same data-activity gate as the volume entries, so a peak is taken only
	            // from a data-active event.
	            if (pData instanceof CubeInsertionModel && ((CubeInsertionModel) pData).isDataActivity()) {
	                return new ArrayList<Long>(1) {{
	                    // longValue() drops the fraction, e.g. 1234.9 kbps is stored as 1234. This
	                    // entry uses maxLong, not addLong like the volumes.
	                    add(Double.valueOf(((CubeInsertionModel) pData).getMaxThroughputDlInKbps()).longValue());
	                }};
	            }

	            return null;
	        }
	    };

	    /** Volume uploaded */
	    static final Value<Long> volumeUploaded = new Value<Long>("VOLUME_UPLOADED", Aggregates.addLong, 0L) {
	        @Override
	        public List<Long> getValues(CubeEvent pData) {
	            // Needs only data activity, so a data-active event with 0 uploaded bytes still
	            // yields a list holding 0.
	            if (pData instanceof CubeInsertionModel && ((CubeInsertionModel) pData).isDataActivity()) {
	                return new ArrayList<Long>(1) {{
	                    // As with download, a data-active screen-on event gives its uploaded bytes
	                    // both here and to SCREEN_ON_UPLOADED_VOLUME.
	                    add(((CubeInsertionModel) pData).getUploadedBytes());
	                }};
	            }

	            return null;
	        }
	    };

	    /** Maximum upload throughput */
	    static final Value<Long> maximumUploadThroughput = new Value<Long>("MAXIMUM_UPLOAD_THROUGHPUT", Aggregates.maxLong, 0L) {
	        @Override
	        public List<Long> getValues(CubeEvent pData) {
	            // The peak is read as a double and boxed by Double.valueOf before longValue
	            // truncates it.
	            if (pData instanceof CubeInsertionModel && ((CubeInsertionModel) pData).isDataActivity()) {
	                return new ArrayList<Long>(1) {{
	                    // Truncates the same way as the download peak, e.g. 99.7 becomes 99.
	                    add(Double.valueOf(((CubeInsertionModel) pData).getMaxThroughputUlInKbps()).longValue());
	                }};
	            }

	            return null;
	        }
	    };

	    /** Download Data activity time */
	    static final Value<Long> downloadDataActivityTime = new Value<Long>("DOWNLOAD_DATA_ACTIVITY_TIME", Aggregates.addLong, 0L) {
	        // Time is taken only when bytes were actually downloaded. A data-active event with 0
	        // downloaded bytes yields null, not 0.
	        @Override
	        public List<Long> getValues(CubeEvent pData) {
	            if (pData instanceof CubeInsertionModel) {
	                final CubeInsertionModel insertion = (CubeInsertionModel) pData;
	                // Data activity is checked first, so getDownloadedBytes is read only for
	                // data-active events.
	                if (insertion.isDataActivity() && insertion.getDownloadedBytes() > 0) {
	                    return new ArrayList<Long>(1) {{
	                        // The time comes from getDownloadDataActivityTime, a separate field
	                        // from the byte count the filter tested.
	                        add(((CubeInsertionModel) pData).getDownloadDataActivityTime());
	                    }};
	                }
	            }

	            return null;
	        }
	    };

	    /** Upload Data activity time */
	    static final Value<Long> uploadDataActivityTime = new Value<Long>("UPLOAD_DATA_ACTIVITY_TIME", Aggregates.addLong, 0L) {
	        // Mirrors the download rule, so uploaded bytes must be above 0.
	        @Override
	        public List<Long> getValues(CubeEvent pData) {
	            if (pData instanceof CubeInsertionModel) {
	                final CubeInsertionModel insertion = (CubeInsertionModel) pData;
	                // This test is independent of the download one: an event with 0 downloaded and
	                // 100 uploaded bytes gives only an upload time.
	                if (insertion.isDataActivity() && insertion.getUploadedBytes() > 0) {
	                    return new ArrayList<Long>(1) {{
	                        add(((CubeInsertionModel) pData).getUploadDataActivityTime());
	                    }};
	                }
	            }

	            return null;
	        }
	    };

	    /** Download percentile values (0 to 9) */
	    static final List<Value<Long>> downloadPercentiles = new ArrayList<Value<Long>>(10) {{
	        // Builds ten entries, PERCENTILE_DOWNLOAD_0 to PERCENTILE_DOWNLOAD_9. Each one reads its
	        // own slot of the event's download percentile array.
	        for (int i = 0; i < 10; ++i) {
	            //bind and final so it can be used in anonymous class of Value
	            final int index = i;

	            // Names follow the index; for example, index 9 gives PERCENTILE_DOWNLOAD_9, which
	            // is read from slot 9 of getDownloadPercentile.
	            add(new Value<Long>("PERCENTILE_DOWNLOAD_" + index, Aggregates.addLong, 0L) {
	                @Override
	                public List<Long> getValues(CubeEvent pData) {

	                    // The data-activity test runs before the array is touched, so an inactive
	                    // event never reads getDownloadPercentile.
	                    if (pData instanceof CubeInsertionModel && ((CubeInsertionModel) pData).isDataActivity()) {
	                        // Each accepted event builds one single-value list per percentile
	                        // entry, which makes ten lists per direction.
	                        return new ArrayList<Long>(1) {{
	                            // The array must hold at least ten slots. A shorter array throws
	                            // ArrayIndexOutOfBoundsException, and a null one throws
	                            // NullPointerException.
	                            add((long) ((CubeInsertionModel) pData).getDownloadPercentile()[index]);
	                        }};
	                    }

	                    return null;
	                }
	            });
	        }
	    }};

	    /** Upload percentile values (0 to 9) */
	    static final List<Value<Long>> uploadPercentiles = new ArrayList<Value<Long>>(10) {{
	        // Builds the upload counterpart: ten entries, PERCENTILE_UPLOAD_0 to PERCENTILE_UPLOAD_9,
	        // with the same data-activity gate.
	        for (int i = 0; i < 10; ++i) {
	            //bind and final so it can be used in anonymous class of Value
	            final int index = i;

	            // The index 0 to 9 names the entry and picks the slot of getUploadPercentile; for
	            // example, PERCENTILE_UPLOAD_4 reads slot 4.
	            add(new Value<Long>("PERCENTILE_UPLOAD_" + index, Aggregates.addLong, 0L) {
	                @Override
	                public List<Long> getValues(CubeEvent pData) {

	                    // An event without data activity gives null for all ten upload entries
	                    // together.
	                    if (pData instanceof CubeInsertionModel && ((CubeInsertionModel) pData).isDataActivity()) {
	                        return new ArrayList<Long>(1) {{
	                            // Needs at least ten slots, as for download, or the index throws.
	                            add((long) ((CubeInsertionModel) pData).getUploadPercentile()[index]);
	                        }};
	                    }

	                    return null;
	                }
	            });
	        }
	    }};
	}
}
