/*
 * Abstracts a snackbar-style message; each setter returns the instance so calls can chain, and a
 * chain ends with show() or dismiss().
 */
package com.misarel.mx.android.uiUtil.abstraction;

import android.content.Context;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.StringRes;

import com.misarel.mx.android.ContextOps;

public interface ISnackbar
{
    Context getContext();

    ISnackbar setDuration(int duration);

    ISnackbar setText(CharSequence text);
    /**
     * String-resource overloads look up their text through getContext() and delegate to the
     * CharSequence versions, so implementers only need to supply those.
     */
    default ISnackbar setText(@StringRes int resId) { return setText(ContextOps.getStringResFrom(getContext(), resId)); }

    ISnackbar setTextColor(@ColorInt int color);

    ISnackbar setBackgroundColor(@ColorInt int color);

    ISnackbar setAction(CharSequence text, View.OnClickListener listener);

    default ISnackbar setAction(@StringRes int resId, View.OnClickListener listener) {
        return setAction(ContextOps.getStringResFrom(getContext(), resId), listener);
    }

    ISnackbar setActionTextColor(@ColorInt int color);

    void show();

    void dismiss();
}
