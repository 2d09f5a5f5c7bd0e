package com.v3d.equalcore.internal.provider.impl.applications.usage.bucket.session;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.provider.impl.applications.usage.bucket.ApplicationUsageBucket;
import com.v3d.equalcore.internal.provider.impl.applications.usage.collect.event.UsageEvent;
import com.v3d.equalcore.internal.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Turns a period's usage events into sessions, then turns each session into one
 * ApplicationUsageBucket.
 */
public class UsageBucketCalculator {

    /**
     * Each session gives exactly one bucket, and useDuration covers only this slice. For example,
     * begin 1000 and end 61000 give 60000.
     */
    @NonNull
    public ApplicationUsageBucket toUsageBucket(@NonNull ApplicationSession appSession){

        //Create the corresponding usage event
        return new ApplicationUsageBucket(appSession.getApplicationInfo().getPackageName(),
                appSession.getApplicationInfo().getApplicationName(),
                appSession.getApplicationInfo().getApplicationVersion(),
                appSession.getRoamingCoverage(),
                appSession.getGeneration(),
                appSession.getBeginTime(),
                appSession.getEndTime(),
                appSession.isLaunched() ? 1 : 0,
                (int)(appSession.getEndTime() - appSession.getBeginTime()),
                getDurationBuckets(appSession),
                appSession.getSubscriberId());
    }

    /**
     * lastEvent decides whether a session was already open when the period began.
     */
    @NonNull
    public ArrayList<ApplicationUsageBucket> createBuckets(long startTimestamp, long endTimestamp, @NonNull UsageEvent lastEvent, @NonNull ArrayList<UsageEvent> events) {

        EQLog.v("V3D-APP-STATS", "Ask to create buckets from " +
                TimeUtils.formatTimestamp(startTimestamp, Locale.FRENCH) + " to " +
                TimeUtils.formatTimestamp(endTimestamp, Locale.FRENCH));

        ArrayList<ApplicationUsageBucket> toReturn = new ArrayList<>();
        ApplicationUsageBucket newInfo;

        //Return the final values
        for (ApplicationSession value : buildSessions(startTimestamp, endTimestamp, lastEvent, events)) {
            //Convert to the appropriate object, based on sessions
            newInfo = toUsageBucket(value);

            //Build and add a new info
            EQLog.d("V3D-APP-STATS", "New usage bucket: " + newInfo);
            toReturn.add(newInfo);
        }

        return toReturn;
    }

    @NonNull
    private int[] getDurationBuckets(@NonNull ApplicationSession applicationSession){
        //Launches duration distribution
        if(applicationSession.isCompleted()) {
            return toDurationBuckets(applicationSession.getEndTime() - applicationSession.getLaunchTime());
        }
        else{
            int[] toReturn = new int[6];
            //Init all at zero
            for(int i = 0; i < 6; i++){
                toReturn[i] = 0;
            }
            return toReturn;
        }
    }

    /**
     * Bounds are in milliseconds, with the lower bound inclusive: 9999 goes to index 0, 10000 to
     * index 1, and 900000 to index 5. A negative duration leaves all six slots at zero; otherwise
     * exactly one slot is 1.
     */
    @NonNull
    @VisibleForTesting
    int[] toDurationBuckets(long sessionDuration){

        int[] data = new int[6];
        //Init all at zero
        for(int i = 0; i < 6; i++){
            data[i] = 0;
        }

        if(sessionDuration < 10000L && sessionDuration >= 0){
            data[0]++;
        }
        else if(sessionDuration < 30000L && sessionDuration >= 10000L){
            data[1]++;
        }
        else if(sessionDuration < 60000L  && sessionDuration >= 30000L){
            data[2]++;
        }
        else if(sessionDuration < 300000L  && sessionDuration >= 60000L){
            data[3]++;
        }
        else if(sessionDuration < 900000L  && sessionDuration >= 300000L){
            data[4]++;
        }
        else if(sessionDuration >= 900000L){
            data[5]++;
        }
        return data;
    }


    /**
     * Build the application sessions
     * @param startTimestamp begin time
     * @param endTimestamp end time
     * @return list of application sessions
     */
    @NonNull
    public ArrayList<ApplicationSession> buildSessions(long startTimestamp, long endTimestamp, @NonNull UsageEvent lastEvent, @NonNull ArrayList<UsageEvent> events) {

        EQLog.d("V3D-APP-STATS", "Build with last event: " + lastEvent);

        //List of sessions to populate
        ArrayList<ApplicationSession> toReturn = new ArrayList<>();

        //We use builders because attributes like endTime / beginTime / generation are user later in the method

        //Search for begin time : various cases possible
        ApplicationSession.Builder currentBucketBuilder = null;

        // With no event, the whole period is one session unless lastEvent was a pause (2 or 5).
        // When events exist, an open session is carried in only if lastEvent predates
        // startTimestamp and was not a pause; that session keeps lastEvent's timestamp as
        // launchTime.
        if (events.size() == 0) {
            //There is no event in this period. This could happen in two cases :
            //- In the first period of the first iteration
            //- In a period when the phone has not been used at all
            //In the two first cases, the state of the session is the same since it could happen only
            //when the activity was running.
            //Hence, extrapolate to the future this event
            if(lastEvent.getEventType() != 2 &&
                    lastEvent.getEventType() != 5){
                // This carried session is neither launched nor completed, and its launchTime stays
                // -1.
                toReturn.add(new ApplicationSession.Builder(lastEvent.getApplicationInfo(), lastEvent.getSubscriberId())
                        .setBeginTime(startTimestamp).setGeneration(lastEvent.getGeneration())
                        .setRoamingCoverage(lastEvent.getRoamingCoverage()).setEndTime(endTimestamp).build());
            }
            return toReturn;
        } else if (lastEvent.getTimestamp() < startTimestamp
                && lastEvent.getEventType() != 2
                && lastEvent.getEventType() != 5) {
            //There is at least one event, and the last one is from previous periods.
            //Ensure that the last one, previous to this period is not an activity paused,
            //which will change compute all events below.
            //In this case, begin with the first event
            currentBucketBuilder = new ApplicationSession.Builder(lastEvent.getApplicationInfo(), lastEvent.getSubscriberId())
                    .setBeginTime(startTimestamp).setLaunchTime(lastEvent.getTimestamp()).setGeneration(lastEvent.getGeneration())
                    .setRoamingCoverage(lastEvent.getRoamingCoverage());
        }

        //Compute all events
        for (UsageEvent event : events) {
            // Events must come in chronological order, because each end time is taken from the
            // following event.
            EQLog.d("V3D-APP-STATS", "Compute event: " + event);

            //For every event type
            switch (event.getEventType()) {
                //Resume events (types 1 and 6) begin a new application session
                case 1:
                // If a session is still open, it is closed at this timestamp without being marked
                // completed.
                case 6:

                    //Complete the previous ongoing element (if any) before closing it
                    if (currentBucketBuilder != null) {
                        currentBucketBuilder.setEndTime(event.getTimestamp());

                        //Add new app session to the list
                        toReturn.add(currentBucketBuilder.build());
                    }

                    //Set beginning since it should be start (because element is on route)
                    currentBucketBuilder = new ApplicationSession.Builder(event.getApplicationInfo(), lastEvent.getSubscriberId())
                            .setBeginTime(event.getTimestamp())
                            .setRoamingCoverage(event.getRoamingCoverage())
                            .setGeneration(event.getGeneration())
                            .setLaunched(true)
                            .setLaunches(event.getEventType())
                            .setLaunchTime(event.getTimestamp());
                    break;
                //Pause events (types 2 and 5) close the ongoing session
                case 2:
                case 5:

                    // A pause with no open session is ignored.
                    if (currentBucketBuilder != null) {
                        currentBucketBuilder.setEndTime(event.getTimestamp());
                        // Marked completed before build so that it gets a duration bucket. For
                        // example, a type 6 session from 1000 to 2500 lasts 1500 and is dropped,
                        // while a type 1 session is kept at any length.
                        currentBucketBuilder.setCompleted(true);
                        //Sessions opened by a type 6 event are dropped when shorter than 2 seconds
                        if(currentBucketBuilder.getLaunches() != 6 || currentBucketBuilder.getDuration() >= 2000){
                            //Add new app session to the list
                            toReturn.add(currentBucketBuilder.build());
                        }
                        currentBucketBuilder = null;
                    }
                    break;
                //Between bucket, generation change
                case 3:

                    // Splits at the change: the closed part and the new part share this timestamp.
                    // toBuilder keeps launchTime and clears launched and completed.
                    if (currentBucketBuilder != null) {
                        //Set the end time to the one of the event
                        currentBucketBuilder.setEndTime(event.getTimestamp());
                        //Add new app session to the list
                        toReturn.add(currentBucketBuilder.build());
                        //And create a new session, based on the previous one
                        currentBucketBuilder = currentBucketBuilder.build().toBuilder();
                        //Set the begin time to the same in both
                        currentBucketBuilder.setBeginTime(event.getTimestamp());
                        //And update the building
                        currentBucketBuilder.setGeneration(event.getGeneration());
                    }
                    break;
                //Between bucket, roaming change
                case 4:

                    // Same split as for a generation change, updating roaming instead.
                    if (currentBucketBuilder != null) {
                        //Set the end time to the one of the event
                        currentBucketBuilder.setEndTime(event.getTimestamp());
                        //Add new app session to the list
                        toReturn.add(currentBucketBuilder.build());
                        //And create a new session, based on the previous one
                        currentBucketBuilder = currentBucketBuilder.build().toBuilder();
                        //Set the begin time to the same in both
                        currentBucketBuilder.setBeginTime(event.getTimestamp());
                        //And update the building
                        currentBucketBuilder.setRoamingCoverage(event.getRoamingCoverage());
                    }
                    break;

                default:
                    break;
            }
        }

        // A session still open at the end is cut at endTimestamp and left uncompleted, so its
        // duration buckets stay zero.
        if (currentBucketBuilder != null) {
            //Add last element
            toReturn.add(currentBucketBuilder.setEndTime(endTimestamp).build());
        }

        return toReturn;
    }
}
