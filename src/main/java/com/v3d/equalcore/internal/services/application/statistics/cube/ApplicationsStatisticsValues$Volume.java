package com.v3d.equalcore.internal.services.application.statistics.cube;

import com.v3d.equalcore.internal.cube.Aggregates;
import com.v3d.equalcore.internal.cube.CubeEvent;
import com.v3d.equalcore.internal.cube.Value;
import com.v3d.equalcore.internal.services.application.statistics.cube.insertion.CubeInsertionModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Volume values
 */
class ApplicationsStatisticsValues$Volume
{
    /** Uploaded foreground volume (state 2 is the foreground state) */
    static final Value<Long> uploadedForegroundVolume = new Value<Long>("UPLOADED_FOREGROUND_VOLUME", Aggregates.addLong, 0L) {
        // State 2 selects foreground and the background entries test != 2. So for each direction,
        // every CubeInsertionModel lands in exactly one of the two entries. Data activity is not
        // checked in this class.
        @Override
        public List<Long> getValues(CubeEvent pData) {
            if (pData instanceof CubeInsertionModel && ((CubeInsertionModel) pData).getState() == 2) {
                return new ArrayList<Long>(1) {{
                    add(((CubeInsertionModel) pData).getUploadedBytes());
                }};
            }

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
            if (pData instanceof CubeInsertionModel && ((CubeInsertionModel) pData).getState() != 2) {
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
            if (pData instanceof CubeInsertionModel && ((CubeInsertionModel) pData).getParsingMethod() != -1) {
                return new ArrayList<Long>(1) {{
                    add(((CubeInsertionModel) pData).getParsingMethod());
                }};
            }

            return null;
        }
    };
}
