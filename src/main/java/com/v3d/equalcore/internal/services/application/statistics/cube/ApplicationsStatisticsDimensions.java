/*
 * Holds the package-private Dimension constants that both cube tables use to turn a CubeEvent into
 * column values. Each constant overrides getValues. For a CubeInsertionModel it reads one field,
 * normalises it where needed (time truncation, enum ordinal, null replacement) and returns it as a
 * one-element list. For any other event type it returns null.
 */
package com.v3d.equalcore.internal.services.application.statistics.cube;

import com.v3d.equalcore.internal.cube.CubeEvent;
import com.v3d.equalcore.internal.cube.Dimension;
import com.v3d.equalcore.internal.services.application.statistics.cube.insertion.CubeInsertionModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * This class contains dimensions for the {@link ApplicationStatisticsCube} table
 */
public class ApplicationsStatisticsDimensions {

    /**
     * Date : Specify hour of the event
     */
    final static Dimension<Long> dateHour = new Dimension<Long>("DATE", 0L) {
        @Override
        public List<Long> getValues(CubeEvent event) {
            // Truncation uses the default time zone from GregorianCalendar.getInstance(). For a
            // begin time of 14:37:52.123 the minute is 37; subtracting 37 minutes and zeroing
            // seconds and milliseconds gives 14:00:00.000.
            if(event instanceof CubeInsertionModel){
                Calendar c = GregorianCalendar.getInstance();
                c.setTimeInMillis(((CubeInsertionModel)event).getBeginTimeStamp());
                int minute = c.get(Calendar.MINUTE);
                c.add(Calendar.MINUTE, -minute);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);

                // c is read inside the anonymous ArrayList's initialiser block, which requires it
                // to be effectively final. Reassigning c would not compile.
                List<Long> result = new ArrayList<Long>(1) {{
                    add(c.getTimeInMillis());
                }};
                return result;
            }
            // An event that is not a CubeInsertionModel yields null rather than an empty list.
            return null;
        }
    };


    /**
     * Date : Specify date of the event, dimension for dashboard
     */
    final static Dimension<Long> dateDay = new Dimension<Long>("DATE", 0L) {
        @Override
        public List<Long> getValues(CubeEvent event) {
            if(event instanceof CubeInsertionModel){
                Calendar c = GregorianCalendar.getInstance();
                c.setTimeInMillis(((CubeInsertionModel)event).getBeginTimeStamp());
                // Zeroing hour, minute, second and millisecond moves the time to local midnight of
                // the same day. For example, 23:15:09.500 becomes 00:00:00.000 of that day, so
                // events at 00:05 and 23:55 of one day get the same value.
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);

                List<Long> result = new ArrayList<Long>(1) {{
                    add(c.getTimeInMillis());
                }};
                return result;
            }
            return null;
        }
    };

    /**
     * ROAMING : Specify roaming information of the event
     */
    final static Dimension<Long> roaming = new Dimension<Long>("ROAMING", 0L) {
        @Override
        public List<Long> getValues(CubeEvent event) {
            if(event instanceof CubeInsertionModel){
                List<Long> result = new ArrayList<Long>(1) {{
                    // The value from getRoaming is widened to long to match the Dimension<Long>
                    // type.
                    add((long) ((CubeInsertionModel)event).getRoaming());
                }};
                return result;
            }
            return null;
        }
    };

    /**
     * AGGREGATE_BEARER : specify radio type of the event
     */
    final static Dimension<Long> aggregateBearer = new Dimension<Long>("AGGREGATE_BEARER", 0L) {
        @Override
        public List<Long> getValues(CubeEvent event) {
            if(event instanceof CubeInsertionModel){
                List<Long> result = new ArrayList<Long>(1) {{
                    // The stored number is the ordinal of the generation enum, so reordering or
                    // inserting enum constants changes what existing stored numbers mean.
                    add((long)((CubeInsertionModel)event).getGeneration().ordinal());
                }};
                return result;
            }
            return null;
        }
    };

    /**
     * PACKAGE_VERSION : specify package version of the event
     */
    final static Dimension<String> packageVersion = new Dimension<String>("PACKAGE_VERSION", "") {
        @Override
        public List<String> getValues(CubeEvent event) {
            if(event instanceof CubeInsertionModel){
                List<String> result = new ArrayList<String>(1) {{
                    // The version string is added as returned. Unlike subscriberId, no null
                    // replacement is done here.
                    add(((CubeInsertionModel)event).getAppVersion());
                }};
                return result;
            }
            return null;
        }
    };

    /**
     * APP_NAME : specify application name
     */
    final static Dimension<String> appName = new Dimension<String>("APP_NAME", "") {
        @Override
        public List<String> getValues(CubeEvent event) {
            if(event instanceof CubeInsertionModel){
                List<String> result = new ArrayList<String>(1) {{
                    add(((CubeInsertionModel)event).getAppName());
                }};
                return result;
            }
            return null;
        }
    };

    /**
     * PACKAGE_NAME : specify package name of the event
     */
    final static Dimension<String> packageName = new Dimension<String>("PACKAGE_NAME", "") {
        @Override
        public List<String> getValues(CubeEvent event) {
            if(event instanceof CubeInsertionModel){
                List<String> result = new ArrayList<String>(1) {{
                    add(((CubeInsertionModel)event).getPackageName());
                }};
                return result;
            }
            return null;
        }
    };

    /**
     * SUBSCRIBER_ID : specify the subscriber ID
     */
    final static Dimension<String> subscriberId = new Dimension<String>("SUBSCRIBER_ID", "") {
        @Override
        public List<String> getValues(CubeEvent event) {
            if(event instanceof CubeInsertionModel){
                // The cast result is kept in a final local so the initialiser block of the
                // anonymous list can read it.
                final CubeInsertionModel cubeInsertionModel = (CubeInsertionModel)event;
                List<String> result = new ArrayList<String>(1) {{

                    // A null subscriber id is stored as the empty string, the same value passed to
                    // this Dimension's constructor.
                    String id = cubeInsertionModel.getSubscriberId();

                    if(id != null){
                        add(id);
                    }else{
                        add("");
                    }
                }};
                return result;
            }
            return null;

        }
    };

    /**
     * SUBSCRIPTION_ID : specify the subscription ID
     */
    final static Dimension<Long> subscriptionId = new Dimension<Long>("SUBSCRIPTION_ID", -1L) {
        @Override
        public List<Long> getValues(CubeEvent event) {
            if(event instanceof CubeInsertionModel){
                List<Long> result = new ArrayList<Long>(1) {{

                    Integer id = ((CubeInsertionModel)event).getSubscriptionId();

                    // The null check is needed because casting a null Integer to long unboxes it
                    // and throws NullPointerException. Null maps to -1, matching the -1L passed to
                    // the constructor.
                    if(id != null){
                        add((long)id);
                    }else{
                        add(-1L);
                    }
                }};
                return result;
            }
            return null;
        }
    };

}
