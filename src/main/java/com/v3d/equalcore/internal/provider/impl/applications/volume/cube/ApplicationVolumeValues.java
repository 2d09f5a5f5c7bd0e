/*
 * Defines the named measures an application-volume cube computes from each ApplicationVolumeInput
 * event, each a Value with a column name, an Aggregates combiner and a default of 0. A Value's
 * getValues turns one event into a one-element list of its contribution, or null when the event is
 * not an ApplicationVolumeInput or does not qualify. Durations are end time minus start time, and
 * throughputs come from FormatUtils.computeBitrateDouble over bytes and that duration. The two
 * decile lists hold ten counters each, where an event contributes 1 only to the counters whose
 * PercentileCalculator check accepts its throughput.
 */
package com.v3d.equalcore.internal.provider.impl.applications.volume.cube;

import com.v3d.equalcore.internal.cube.Aggregates;
import com.v3d.equalcore.internal.cube.CubeEvent;
import com.v3d.equalcore.internal.cube.Value;
import com.v3d.equalcore.internal.provider.impl.applications.volume.cube.bucket.PercentileCalculator;
import com.v3d.equalcore.internal.provider.impl.applications.volume.cube.model.input.ApplicationVolumeInput;
import com.v3d.equalcore.internal.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("SpellCheckingInspection")
class ApplicationVolumeValues {
  /**
   * Uploaded volume in bytes
   */
  static final Value<Long> uploadedVolume = new Value<Long>("UPLOADED_VOLUME", Aggregates.addLong, 0L) {
    @Override
    public List<Long> getValues(CubeEvent pData) {
            // Events of any other type contribute nothing to this measure; every Value below
            // starts with the same guard.
            if (! (pData instanceof ApplicationVolumeInput)) return null;
            // A one-element list is built because getValues reports its contribution as a list.
            return new ArrayList<Long>(1) {{
             add(((ApplicationVolumeInput) pData).getUploadedBytes());
          }};
    }
  };
  /**
   * Downloaded volume in bytes
   */
  static final Value<Long> downloadedVolume = new Value<Long>("DOWNLOADED_VOLUME", Aggregates.addLong, 0L) {
    @Override
    public List<Long> getValues(CubeEvent pData) {
            if (! (pData instanceof ApplicationVolumeInput)) return null;
            return new ArrayList<Long>(1) {{
              add(((ApplicationVolumeInput) pData).getDownloadedBytes());
            }};
    }
  };
  /**
   * Accumulated duration
   */
  static final Value<Long> duration = new Value<Long>("DURATION", Aggregates.addLong, 0L) {
    @Override
    public List<Long> getValues(CubeEvent pData) {
            if (! (pData instanceof ApplicationVolumeInput)) return null;
            return new ArrayList<Long>(1) {{
              // For an event with start 1000 and end 4000 this contributes 3000.
              add(((ApplicationVolumeInput) pData).getEndTime() - ((ApplicationVolumeInput) pData).getStartTime());
            }};
    }
  };
  /**
   * Begin date. It is the minimum(min) value of all the dates
   */
  static final Value<Long> beginDate = new Value<Long>("BEGIN_DATE", Aggregates.minLong, 0L) {
    @Override
    public List<Long> getValues(CubeEvent pData) {
            if (! (pData instanceof ApplicationVolumeInput)) return null;
            return new ArrayList<Long>(1) {{
              // The start time is the candidate handed to Aggregates.minLong, so the stored value
              // is combined from these per-event starts.
              add(((ApplicationVolumeInput) pData).getStartTime());
            }};
    }


  };
  /**
   * Maximum downlink throughput
   */
  static final Value<Long> maxThroughputDl = new Value<Long>("MAX_THROUGHPUT_DL", Aggregates.maxLong, 0L) {
    @Override
    public List<Long> getValues(CubeEvent pData) {
            if (! (pData instanceof ApplicationVolumeInput)) return null;
            return new ArrayList<Long>(1) {{
              // The bitrate is truncated toward zero by longValue, so a computed 1234.9 is stored
              // as 1234.
              add(new Double(
                   FormatUtils.computeBitrateDouble(
                      ((ApplicationVolumeInput) pData).getDownloadedBytes(),
                      ((ApplicationVolumeInput) pData).getEndTime() - ((ApplicationVolumeInput) pData).getStartTime())).longValue()
              );
            }};
    }
  };
  /**
   * Maximum uplink throughput
   */
  static final Value<Long> maxThroughputUl = new Value<Long>("MAX_THROUGHPUT_UL", Aggregates.maxLong, 0L) {
    @Override
    public List<Long> getValues(CubeEvent pData) {
            if (! (pData instanceof ApplicationVolumeInput)) return null;
            return new ArrayList<Long>(1) {{
              // Same computation as the downlink maximum, over uploaded bytes instead of
              // downloaded bytes.
              add(new Double(
                      FormatUtils.computeBitrateDouble(
                              ((ApplicationVolumeInput) pData).getUploadedBytes(),
                              ((ApplicationVolumeInput) pData).getEndTime() - ((ApplicationVolumeInput) pData).getStartTime())).longValue()
              );
            }};
    }
  };
  /**
   * Downlink throughput decile counters
   */
  static final List<Value<Long>> percentileDownloads = new ArrayList<Value<Long>>() {{
    // Ten counters are built, named PERCENTILE_DOWNLOAD_0 through PERCENTILE_DOWNLOAD_9.
    for (int i = 0; i < 10; i++) {
      // The loop variable changes each pass, so it is copied into a final local that the anonymous
      // Value can capture; each counter keeps its own index.
      final int PERCENTILE = i;
      add(new Value<Long>("PERCENTILE_DOWNLOAD_" + i, Aggregates.addLong, 0L) {
        @Override
        public List<Long> getValues(CubeEvent pData) {
          if (!(pData instanceof ApplicationVolumeInput)) return null;
          ApplicationVolumeInput data = (ApplicationVolumeInput) pData;
          // The throughput is computed the same way as for MAX_THROUGHPUT_DL, but kept as a double
          // for the percentile test.
          double throughput = FormatUtils.computeBitrateDouble(
                  data.getDownloadedBytes(),
                  data.getEndTime() - data.getStartTime());


                  // Only when the calculator accepts this index for the throughput does the event
                  // add 1 to this counter.
                  if (new PercentileCalculator().isDownloadInPercentile(PERCENTILE, throughput)) {
                    return new ArrayList<Long>(1) {{
                      add(1L);
                    }};
                  }

          // Events outside this index's band return null, the same result as non-matching event
          // types.
          return null;
        }
      });
    }
  }};
  /**
   * Uplink throughput decile counters
   */
  static final List<Value<Long>> percentileUploads = new ArrayList<Value<Long>>() {{
    for (int i = 0; i < 10; i++) {
      // Each of the ten upload counters captures its own index, for the same reason as in the
      // download loop.
      final int PERCENTILE = i;
      add(new Value<Long>("PERCENTILE_UPLOAD_" + i, Aggregates.addLong, 0L) {
        @Override
        public List<Long> getValues(CubeEvent pData) {
          if (!(pData instanceof ApplicationVolumeInput)) return null;
          ApplicationVolumeInput data = (ApplicationVolumeInput) pData;
          double throughput = FormatUtils.computeBitrateDouble(
                  data.getUploadedBytes(),
                  data.getEndTime() - data.getStartTime());


                  // Mirrors the download test, using the upload check and uploaded-byte
                  // throughput.
                  if (new PercentileCalculator().isUploadInPercentile(PERCENTILE, throughput)) {
                    return new ArrayList<Long>(1) {{
                      add(1L);
                    }};
                  }

          return null;
        }
      });
    }
  }};
  /**
   * Downlink data activity time
   */
  static final Value<Long> downloadDataActivityTime = new Value<Long>("DOWNLOAD_DATA_ACTIVITY_TIME", Aggregates.addLong, 0L) {
    @Override
    public List<Long> getValues(CubeEvent pData) {
            if (! (pData instanceof ApplicationVolumeInput)) return null;
            ApplicationVolumeInput data = (ApplicationVolumeInput) pData;
            // Both conditions are required: a record flagged as data activity but with zero
            // downloaded bytes, or bytes without the flag, adds no time.
            if (data.isDataActivity() && data.getDownloadedBytes() > 0L) {
              return new ArrayList<Long>(1) {{
                add(((ApplicationVolumeInput) pData).getEndTime() - ((ApplicationVolumeInput) pData).getStartTime());
              }};
            }
            return null;
    }
  };
  /**
   * Uplink data activity time
   */
  static final Value<Long> uploadDataActivityTime = new Value<Long>("UPLOAD_DATA_ACTIVITY_TIME", Aggregates.addLong, 0L) {
    @Override
    public List<Long> getValues(CubeEvent pData) {
            if (! (pData instanceof ApplicationVolumeInput)) return null;
            ApplicationVolumeInput data = (ApplicationVolumeInput) pData;
            // Uses uploaded bytes, so one event can add its duration to both activity times if it
            // moved data in both directions.
            if (data.isDataActivity() && data.getUploadedBytes() > 0L) {
              return new ArrayList<Long>(1) {{
                add(((ApplicationVolumeInput) pData).getEndTime() - ((ApplicationVolumeInput) pData).getStartTime());
              }};
            }
            return null;
    }
  };
  /**
   * Parsing method
   */
  static final Value<Long> parsingMethod = new Value<Long>("PARSING_METHOD", Aggregates.rawLong, 0L) {
    @Override
    public List<Long> getValues(CubeEvent pData) {
      if (! (pData instanceof ApplicationVolumeInput)) return null;
      return new ArrayList<Long>(1) {{
        // The parsing method is widened to long to fit the Long-typed Value, and is combined with
        // Aggregates.rawLong rather than added.
        add((long) ((ApplicationVolumeInput) pData).getParsingMethod());
      }};
    }
  };

}
