package com.misarel.mx.android.uiUtil.dialogs;

import com.misarel.mx.android.uiUtil.dialogs.util.IAlertDialogLayout;

/**
 * TSelf is the concrete builder type that setters return for chaining.
 */
public interface IAlertDialogBuilder<TDialog extends IDialog, TSelf> {

   TSelf setTitleText(final String value);

   /**
    * Deprecated in favour of the overload whose function also receives the dialog layout.
    */
   @Deprecated
   TSelf setBodyViewInstantiationFunc(DialogBodyInstantiationFunc provider);
   TSelf setBodyViewInstantiationFunc(DialogBodyInstantiationFunc2<IAlertDialogLayout> provider);

   TSelf setPositiveButtonSpecs(final DialogButtonSpecs value);
   /**
    * Assigns the positive button the given caption and click listener.
    */
   default TSelf setPositiveButtonSpecs(final CharSequence caption, final IDialogButtonClickListener listener) {
      // Each call creates fresh specs and replaces whatever positive button was set before.
      return setPositiveButtonSpecs(new DialogButtonSpecs(caption, listener));
   }

   TSelf setNeutralButtonSpecs(final DialogButtonSpecs value);
   /**
    * Assigns the neutral button the given caption and click listener.
    */
   default TSelf setNeutralButtonSpecs(final CharSequence caption, final IDialogButtonClickListener listener) {
      return setNeutralButtonSpecs(new DialogButtonSpecs(caption, listener));
   }

   TSelf setNegativeButtonSpecs(final DialogButtonSpecs value);
   /**
    * Assigns the negative button the given caption and click listener.
    */
   default TSelf setNegativeButtonSpecs(final CharSequence caption, final IDialogButtonClickListener listener) {
      return setNegativeButtonSpecs(new DialogButtonSpecs(caption, listener));
   }

   /**
    * Determines whether the resulting dialog will be cancellable.
    */
   TSelf setCancelable(final boolean value);

   /**
    * Builds a new dialog on each call without showing it.
    */
   TDialog create();

   /**
    * Invokes {@link #create()} and shows the resulting dialog.
    */
   IDialog show();
}
