/* Stand-in for the Pollfish survey SDK (an ad service, not served here): only the members the survey offer calls. */
package com.pollfish.builder;

public final class Params {
    public final String apiKey;
    public OpenedListener openedListener;
    public ClosedListener closedListener;
    public UserNotEligibleListener userNotEligibleListener;
    public SurveyCompletedListener surveyCompletedListener;
    public SurveyNotAvailableListener surveyNotAvailableListener;
    public UserRejectedSurveyListener userRejectedSurveyListener;
    public SurveyReceivedListener surveyReceivedListener;

    private Params(Builder builder) {
        apiKey = builder.apiKey;
        openedListener = builder.openedListener;
        closedListener = builder.closedListener;
        userNotEligibleListener = builder.userNotEligibleListener;
        surveyCompletedListener = builder.surveyCompletedListener;
        surveyNotAvailableListener = builder.surveyNotAvailableListener;
        userRejectedSurveyListener = builder.userRejectedSurveyListener;
        surveyReceivedListener = builder.surveyReceivedListener;
    }

    public interface OpenedListener { void onPollfishOpened(); }

    public interface ClosedListener { void onPollfishClosed(); }

    public interface UserNotEligibleListener { void onUserNotEligible(); }

    public interface SurveyCompletedListener { void onPollfishSurveyCompleted(String surveyInfo); }

    public interface SurveyNotAvailableListener { void onPollfishSurveyNotAvailable(); }

    public interface UserRejectedSurveyListener { void onUserRejectedSurvey(); }

    public interface SurveyReceivedListener { void onPollfishSurveyReceived(String surveyInfo); }

    public static final class Builder {
        private final String apiKey;
        private OpenedListener openedListener;
        private ClosedListener closedListener;
        private UserNotEligibleListener userNotEligibleListener;
        private SurveyCompletedListener surveyCompletedListener;
        private SurveyNotAvailableListener surveyNotAvailableListener;
        private UserRejectedSurveyListener userRejectedSurveyListener;
        private SurveyReceivedListener surveyReceivedListener;

        public Builder(String apiKey) {
            this.apiKey = apiKey;
        }

        /**
         * rewardMode, offerwallMode, releaseMode and requestUUID ignore their arguments here,
         * while in Pollfish they set options of the survey request.
         */
        public Builder rewardMode(boolean on) { return this; }

        public Builder offerwallMode(boolean on) { return this; }

        public Builder releaseMode(boolean on) { return this; }

        public Builder requestUUID(String uuid) { return this; }

        public Builder pollfishOpenedListener(OpenedListener l) { openedListener = l; return this; }

        public Builder pollfishClosedListener(ClosedListener l) { closedListener = l; return this; }

        public Builder pollfishUserNotEligibleListener(UserNotEligibleListener l) { userNotEligibleListener = l; return this; }

        public Builder pollfishSurveyCompletedListener(SurveyCompletedListener l) { surveyCompletedListener = l; return this; }

        public Builder pollfishSurveyNotAvailableListener(SurveyNotAvailableListener l) { surveyNotAvailableListener = l; return this; }

        public Builder pollfishUserRejectedSurveyListener(UserRejectedSurveyListener l) { userRejectedSurveyListener = l; return this; }

        public Builder pollfishSurveyReceivedListener(SurveyReceivedListener l) { surveyReceivedListener = l; return this; }

        public Params build() {
            return new Params(this);
        }
    }
}
