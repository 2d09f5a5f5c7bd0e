/*
 * Holds the dimensions of the application volume cube: each static Dimension has a column name, a
 * default value and a getValues method that turns an incoming CubeEvent into a one-element list.
 * Every getValues reads one field of an ApplicationVolumeInput and returns null for any other
 * event type. Times are rounded down to the hour, booleans and enums become Long codes, and a null
 * subscriber id or subscription id is replaced by "" or -1, so each list always holds exactly one
 * entry.
 */
package com.v3d.equalcore.internal.provider.impl.applications.volume.cube;

import com.v3d.equalcore.internal.cube.CubeEvent;
import com.v3d.equalcore.internal.cube.Dimension;
import com.v3d.equalcore.internal.provider.impl.applications.volume.cube.model.input.ApplicationVolumeInput;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 *
 * Class to manage list of dimensions defined for cube table
 *
 */
class ApplicationVolumeDimensions {

    static final Dimension<Long> date = new Dimension<Long>("DATE",0L) {
        @Override
        public java.util.List<Long> getValues(CubeEvent pData) {

            if (pData instanceof ApplicationVolumeInput ) {
                // getInstance uses the device's default time zone, so the hour boundary depends on
                // that zone.
                Calendar cal = GregorianCalendar.getInstance();
                cal.setTimeInMillis(((ApplicationVolumeInput) pData).getStartTime());

                // round down to the hour: zero minutes, seconds and milliseconds
                cal.add(Calendar.MINUTE, -cal.get(Calendar.MINUTE));
                // Once the minutes are subtracted, clearing seconds and milliseconds completes the
                // rounding: a start of 14:47:31.250 becomes 14:00:00.000, so all events in that
                // hour share one DATE key.
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);

                // The local list captures cal and is sized for its single element; the same
                // pattern is repeated for every dimension below.
                class DateList extends ArrayList<Long> {
                    DateList(int pDimension) {
                        super(pDimension);
                        add(cal.getTimeInMillis());
                    }
                }
                return new DateList(1);
            } else
                return null;
        }
    };

    static final Dimension<Long> roaming = new Dimension<Long>("ROAMING",0L) {
        @Override
        public java.util.List<Long> getValues(CubeEvent pData) {

            if(pData instanceof ApplicationVolumeInput){
                class RoamingList extends ArrayList<Long> {
                    RoamingList(int pDimension) {
                        super(pDimension);
                        // The roaming value from the input is widened to long unchanged; no
                        // mapping is applied.
                        add((long) ((ApplicationVolumeInput)pData).getRoaming());
                    }
                }
                return new RoamingList(1);
            }
            else
                return null;
        }
    };

    static final Dimension<Long> foreground = new Dimension<Long>("FOREGROUND",0L) {
        @Override
        public java.util.List<Long> getValues(CubeEvent pData) {

            if (pData instanceof ApplicationVolumeInput) {
                class ForegroundList extends ArrayList<Long> {
                    ForegroundList(int pDimension) {
                        super(pDimension);
                        // The input's state is stored as the FOREGROUND code unchanged.
                        add((long) ((ApplicationVolumeInput)pData).getState());
                    }
                }
                return new ForegroundList(1);
            }
            else
                return null;
        }
    };


    static final Dimension<Long> aggregateBearer = new Dimension<Long>("AGGREGATE_BEARER",0L) {
        @Override
        public java.util.List<Long> getValues(CubeEvent pData) {

            if (pData instanceof ApplicationVolumeInput) {
                class AggregateBearerList extends ArrayList<Long> {
                    AggregateBearerList(int pDimension) {
                        super(pDimension);
                        // The stored code is the enum ordinal, so reordering the generation enum
                        // changes the meaning of rows already written, and a null generation makes
                        // ordinal() throw NullPointerException.
                        add((long)((ApplicationVolumeInput)pData).getGeneration().ordinal());
                    }
                }
                return new AggregateBearerList(1);
            }
            else
                return null;
        }
    };

    static final Dimension<String> appVersion = new Dimension<String>("APP_VERSION","") {
        @Override
        public java.util.List<String> getValues(CubeEvent pData) {

            if (pData instanceof ApplicationVolumeInput) {
                class AppVersionList extends ArrayList<String> {
                    AppVersionList(int pDimension) {
                        super(pDimension);
                        // The version string is stored as given, so a null version is added to the
                        // list as null.
                        add(((ApplicationVolumeInput)pData).getAppVersion());
                    }
                }
                return new AppVersionList(1);
            }
            else
                return null;
        }
    };

    static final Dimension<String> appName = new Dimension<String>("APP_NAME","") {
        @Override
        public java.util.List<String> getValues(CubeEvent pData) {

            if (pData instanceof ApplicationVolumeInput) {
                class AppNameList extends ArrayList<String> {
                    AppNameList(int pDimension) {
                        super(pDimension);
                        add(((ApplicationVolumeInput)pData).getAppName());
                    }
                }
                return new AppNameList(1);
            }
            else
                return null;
        }
    };

    static final Dimension<String> packageName = new Dimension<String>("PACKAGE_NAME","") {
        @Override
        public java.util.List<String> getValues(CubeEvent pData) {

            if (pData instanceof ApplicationVolumeInput) {
                class PackageNameList extends ArrayList<String> {
                    PackageNameList(int pDimension) {
                        super(pDimension);
                        // The package name is added unchanged; unlike subscriberId, no null check
                        // replaces it.
                        add(((ApplicationVolumeInput)pData).getPackageName());
                    }
                }
                return new PackageNameList(1);
            }
            else
                return null;
        }
    };

    /**
     * Default -1 lies outside the 1 and 2 codes written by getValues below.
     */
    static final Dimension<Long> dataActivity = new Dimension<Long>("DATA_ACTIVITY",-1L) {
        @Override
        public java.util.List<Long> getValues(CubeEvent pData) {

            if (pData instanceof ApplicationVolumeInput) {
                class DataActivityList extends ArrayList<Long> {
                    DataActivityList(int pDimension) {
                        super(pDimension);
                        // Active data gives 2 and inactive gives 1; for example isDataActivity()
                        // false stores 1L.
                        add(((ApplicationVolumeInput)pData).isDataActivity() ? 2L : 1L);
                    }
                }
                return new DataActivityList(1);
            } else
                return null;
        }
    };

    static final Dimension<Long> screenOn= new Dimension<Long>("SCREEN_ON",0L) {
        @Override
        public java.util.List<Long> getValues(CubeEvent pData) {

            if (pData instanceof ApplicationVolumeInput) {
                class ScreenOnList extends ArrayList<Long> {
                    ScreenOnList(int pDimension) {
                        super(pDimension);
                        // Screen on is stored as 1 and screen off as 0, which matches this
                        // dimension's 0 default.
                        add(((ApplicationVolumeInput)pData).isScreenOn() ? 1L : 0L);
                    }
                }
                return new ScreenOnList(1);
            } else
                return null;
        }
    };

    static final Dimension<String> subscriberId = new Dimension<String>("SUBSCRIBER_ID","") {
        @Override
        public java.util.List<String> getValues(CubeEvent pData) {

            if (pData instanceof ApplicationVolumeInput) {
                // The cast input is held in a final local so the local class below can read it.
                final ApplicationVolumeInput data = (ApplicationVolumeInput) pData;
                class SubscriberIdList extends ArrayList<String> {
                    SubscriberIdList(int pDimension) {
                        super(pDimension);

                        String subscriberId = data.getSubscriberId();
                        // Falling back to "" keeps the list at one entry when the input has no
                        // subscriber id, and matches this dimension's default.
                        if(subscriberId != null){
                            add(subscriberId);
                        }
                        else{
                            add("");
                        }
                    }
                }
                return new SubscriberIdList(1);
            } else
                return null;
        }
    };


    static final Dimension<Long> subscriptionId = new Dimension<Long>("SUBSCRIPTION_ID",-1L) {
        @Override
        public java.util.List<Long> getValues(CubeEvent pData) {

            if (pData instanceof ApplicationVolumeInput) {
                class SubscriptionIdList extends ArrayList<Long> {
                    SubscriptionIdList(int pDimension) {
                        super(pDimension);

                        // The id arrives as a nullable Integer, so it is checked before unboxing
                        // to avoid a NullPointerException.
                        Integer subscriptionId = ((ApplicationVolumeInput)pData).getSubscriptionId();
                        if(subscriptionId != null){
                            add(subscriptionId.longValue());
                        }
                        else{
                            // -1 matches this dimension's default, so a missing id is stored the
                            // same way as the default; for example null becomes -1L, while 2
                            // becomes 2L.
                            add(-1L);
                        }
                    }
                }
                return new SubscriptionIdList(1);
            } else {
                return null;
            }
        }
    };



}
