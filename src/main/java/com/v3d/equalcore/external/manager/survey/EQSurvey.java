package com.v3d.equalcore.external.manager.survey;

import android.os.Parcelable;

/**
 * A survey that the user answers, handed across the binder.
 */
public interface EQSurvey extends Parcelable {
}
