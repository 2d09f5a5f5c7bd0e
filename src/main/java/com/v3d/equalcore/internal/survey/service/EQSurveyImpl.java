/*
 * Holds a survey's configuration snapshot together with its answering state: the current question
 * id, the completed flag and the answers given so far. Callers read getCurrentQuestion, pick one
 * of its answers and pass both to answer, which advances the state. getCurrentQuestion then
 * returns the next question, or null. The ORM id, scenario id and codes link the survey to its
 * stored row in EQSurveyImplManager. The whole state travels as a parcel, whose write and read
 * sides must keep the same field order.
 */
package com.v3d.equalcore.internal.survey.service;

import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.external.manager.result.data.EQQuestionAnswerData;
import com.v3d.equalcore.external.manager.survey.EQSurvey;
import com.v3d.equalcore.internal.kpi.cell.CellGroup;
import com.v3d.equalcore.internal.kpi.cell.CellIdentity;
import com.v3d.equalcore.internal.kpi.cell.CellSnapshot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A configured survey being answered: it walks from the first question along each chosen
 * answer's next question, and is completed when an answer has none.
 */
public class EQSurveyImpl implements EQSurvey {

    @NonNull
    private final CellSnapshot mSurvey;
    /**
     * The id of the stored row this survey came from. submitSurvey and the delayed show look the
     * row up by it.
     */
    private final int mOrmId;
    private final int mEventQuestionnaireIdentifier;
    private final int mRequestCode;
    /**
     * Not final: setScenarioId may replace it, and submitSurvey copies any value above zero onto
     * the row.
     */
    private long mScenarioId;
    private int mCurrentQuestionId;
    private boolean mCompleted;
    @NonNull
    private ArrayList<EQQuestionAnswerData> mQuestionAnswers = new ArrayList<>();

    EQSurveyImpl(@NonNull CellSnapshot survey, int ormId, long scenarioId, int eventQuestionnaireIdentifier, int requestCode) {
        mSurvey = survey;
        mOrmId = ormId;
        mScenarioId = scenarioId;
        mEventQuestionnaireIdentifier = eventQuestionnaireIdentifier;
        mRequestCode = requestCode;
        // The survey configuration keeps the first question id in the lower bound.
        mCurrentQuestionId = survey.getLowerBound();
    }

    @NonNull
    public CellSnapshot getSurvey() {
        return mSurvey;
    }

    public String getSurveyLabel() {
        return mSurvey.getName();
    }

    int getOrmId() {
        return mOrmId;
    }

    long getScenarioId() {
        return mScenarioId;
    }

    public void setScenarioId(long scenarioId) {
        mScenarioId = scenarioId;
    }

    public int getEventQuestionnaireIdentifier() {
        return mEventQuestionnaireIdentifier;
    }

    public int getRequestCode() {
        return mRequestCode;
    }

    public boolean isCompleted() {
        return mCompleted;
    }

    /**
     * @return the question to answer now, null once the survey is completed
     */
    @Nullable
    public EQQuestionImpl getCurrentQuestion() {
        // A new question object is built on each call, so comments set on an earlier object's
        // answers aren't kept here. A question id missing from the snapshot also gives null.
        CellGroup question = mSurvey.getCell(mCurrentQuestionId);
        return mCompleted || question == null ? null : new EQQuestionImpl(question);
    }

    /**
     * Records the answer to the current question and moves to the question it points to.
     */
    public void answer(@NonNull EQQuestionImpl question, @NonNull EQAnswerImpl answer) {
        // The pair is stored before advancing, so the list keeps answers in the order they were
        // given. Nothing checks that the question is the current one. Example: on question 1, an
        // answer pointing to 2 sets the current id to 2 and, if the snapshot has question 2, keeps
        // the survey open; an answer pointing to 0 completes it.
        mQuestionAnswers.add(new EQQuestionAnswerData(question, answer));
        mCurrentQuestionId = answer.getNextQuestionId();
        mCompleted = !answer.hasNextQuestion() || mSurvey.getCell(mCurrentQuestionId) == null;
    }

    public List<EQQuestionAnswerData> getQuestionAnswers() {
        return mQuestionAnswers;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mSurvey.getId());
        dest.writeString(mSurvey.getName());
        dest.writeString(mSurvey.getCode());
        dest.writeInt(mSurvey.getLowerBound());
        dest.writeInt(mSurvey.getUpperBound());
        dest.writeInt(mSurvey.getPriority());
        // Each count precedes its items so that read knows how many to take. Questions go out in
        // the map's iteration order, which read doesn't rely on because it keys them by id.
        dest.writeInt(mSurvey.getCells().size());
        for (CellGroup question : mSurvey.getCells().values()) {
            dest.writeInt(question.getId());
            dest.writeString(question.getName());
            dest.writeInt(question.getCells().size());
            for (CellIdentity answer : question.getCells()) {
                dest.writeInt(answer.getCellId());
                dest.writeString(answer.getLabel());
                dest.writeInt(answer.isActive() ? 1 : 0);
                // getLac and getRssi read each other's field: written in constructor order.
                dest.writeInt(answer.getLac());
                dest.writeInt(answer.getRssi());
                dest.writeString(answer.getCode());
            }
        }
        dest.writeInt(mOrmId);
        dest.writeLong(mScenarioId);
        dest.writeInt(mEventQuestionnaireIdentifier);
        dest.writeInt(mRequestCode);
        dest.writeInt(mCurrentQuestionId);
        dest.writeInt(mCompleted ? 1 : 0);
        dest.writeSerializable(mQuestionAnswers);
    }

    @SuppressWarnings("unchecked")
    private static EQSurveyImpl read(Parcel in) {
        int id = in.readInt();
        String name = in.readString();
        String code = in.readString();
        int lowerBound = in.readInt();
        int upperBound = in.readInt();
        int priority = in.readInt();
        HashMap<Integer, CellGroup> questions = new HashMap<>();
        for (int count = in.readInt(); count > 0; count--) {
            int questionId = in.readInt();
            String label = in.readString();
            ArrayList<CellIdentity> answers = new ArrayList<>();
            for (int answerCount = in.readInt(); answerCount > 0; answerCount--) {
                // Java evaluates arguments left to right, so these reads follow the written order:
                // id, label, active flag, the two ints, then code.
                answers.add(new CellIdentity(in.readInt(), in.readString(), in.readInt() == 1, in.readInt(), in.readInt(), in.readString()));
            }
            questions.put(questionId, new CellGroup(questionId, label, answers));
        }
        // The snapshot is built from values already read. The four trailing reads then fill the
        // arguments in write order: ORM id, scenario id, event questionnaire identifier, request
        // code.
        EQSurveyImpl survey = new EQSurveyImpl(new CellSnapshot(id, name, code, lowerBound, upperBound, priority, questions),
                in.readInt(), in.readLong(), in.readInt(), in.readInt());
        // Overwrites the first question id that the constructor took from the lower bound,
        // restoring the saved position.
        survey.mCurrentQuestionId = in.readInt();
        survey.mCompleted = in.readInt() == 1;
        // Replaces the empty list the field starts with.
        survey.mQuestionAnswers = (ArrayList<EQQuestionAnswerData>) in.readSerializable();
        return survey;
    }

    /**
     * Android uses this creator to rebuild the survey from a parcel, as when EQSurveyFactory reads
     * a broadcast extra.
     */
    public static final Creator<EQSurveyImpl> CREATOR = new Creator<EQSurveyImpl>() {
        @Override
        public EQSurveyImpl createFromParcel(Parcel in) {
            return read(in);
        }

        @Override
        public EQSurveyImpl[] newArray(int size) {
            return new EQSurveyImpl[size];
        }
    };
}
