/*
 * Collects dialog settings through chained setters into one mutable InstantiationArgSet that the
 * builder owns, then hands a copy of it to the subclass's instantiate() when create() or show() is
 * called. Each setter writes one field and returns the builder cast to TSelf, so calls can be
 * chained in any order, and the last call for a field wins. The two body-setup slots are always
 * set as a pair: setting either one also overwrites the other, so both slots always come from the
 * same call.
 */
package com.misarel.mx.android.uiUtil.dialogs;

import com.misarel.mx.android.uiUtil.dialogs.util.IAlertDialogLayout;
import com.misarel.mx.java.exceptions.DeprecatedOperationException;

import java.util.ArrayList;

public abstract class AbstractAlertDialogBuilder<TDialog extends IShowableDialog, TSelf extends AbstractAlertDialogBuilder<TDialog, ?>> implements IAlertDialogBuilder<TDialog, TSelf> {

   /*region static types*/
   protected final static class InstantiationArgSet {
      public String titleText;
      @Deprecated
      public DialogBodyInstantiationFunc bodyViewSetup;
      public DialogBodyInstantiationFunc2<IAlertDialogLayout> bodyViewSetup2;
      public DialogButtonSpecs positiveButtonSpecs;
      public DialogButtonSpecs neutralButtonSpecs;
      public DialogButtonSpecs negativeButtonSpecs;
      /**
       * A boxed Boolean, so null means setCancelable was never called and the subclass can keep
       * its own default.
       */
      public Boolean isCancelable;

      /**
       * Copies each field by reference, so the copy shares the same button-spec and provider
       * objects as the source.
       */
      public void copyStateFrom(final InstantiationArgSet subject) {
         this.titleText = subject.titleText;
         this.bodyViewSetup2 = subject.bodyViewSetup2;
         this.bodyViewSetup = subject.bodyViewSetup;
         this.positiveButtonSpecs = subject.positiveButtonSpecs;
         this.neutralButtonSpecs = subject.neutralButtonSpecs;
         this.negativeButtonSpecs = subject.negativeButtonSpecs;
         this.isCancelable = subject.isCancelable;
      }

      public InstantiationArgSet createCopy() {
         final InstantiationArgSet result = new InstantiationArgSet();
         result.copyStateFrom(this);
         return result;
      }

      /**
       * Lists only the non-null elements, in the fixed order title, positive, neutral, negative;
       * for example, a title and a negative button give [TITLE, NEGATIVE_BUTTON]. The body slots
       * and isCancelable are never listed, and the result is empty when none of the four fields is
       * set.
       */
      public Iterable<StandardAlertDialogElement> compileStandardElementUsages(){
         ArrayList<StandardAlertDialogElement> result = new ArrayList<>();
         if(titleText != null) result.add(StandardAlertDialogElement.TITLE);
         if(positiveButtonSpecs != null) result.add(StandardAlertDialogElement.POSITIVE_BUTTON);
         if(neutralButtonSpecs != null) result.add(StandardAlertDialogElement.NEUTRAL_BUTTON);
         if(negativeButtonSpecs != null) result.add(StandardAlertDialogElement.NEGATIVE_BUTTON);

         return result;
      }
   }
   /*endregion*/

   /*region constructor*/
   public AbstractAlertDialogBuilder() {
   }
   /*endregion*/

   /*region instance fields*/
   private final InstantiationArgSet instantiationArgSet = new InstantiationArgSet();
   /*endregion*/

   /*region abstract methods*/

   /**
    * Must be provided by derived classes to instantiate a dialog with the current input parameters
    */
   protected abstract TDialog instantiate(final InstantiationArgSet argSet);

   /*endregion*/

   /*region override:IAlertDialogBuilder*/
   @Override
   public final TSelf setTitleText(String title) {
      instantiationArgSet.titleText = title;
      // This unchecked cast holds only if the concrete subclass passes itself as TSelf; otherwise
      // the failure shows up at the caller's assignment.
      return (TSelf)this;
   }

   @Override
   public final TSelf setBodyViewInstantiationFunc(DialogBodyInstantiationFunc2<IAlertDialogLayout> provider) {
      instantiationArgSet.bodyViewSetup2 = provider;
      // Replaces the deprecated slot with a stub that throws DeprecatedOperationException, so a
      // subclass still reading the old slot fails at once instead of using an earlier provider.
      instantiationArgSet.bodyViewSetup = (context, listener) -> {
         throw new DeprecatedOperationException();
      };
      return (TSelf)this;
   }

   @Deprecated
   @Override
   public final TSelf setBodyViewInstantiationFunc(DialogBodyInstantiationFunc provider) {
      instantiationArgSet.bodyViewSetup = provider;
      // Adapts the old two-argument provider to the newer signature by ignoring the layout
      // argument, so subclasses can read bodyViewSetup2 whichever setter was used.
      instantiationArgSet.bodyViewSetup2 = (context, listener, layout) -> {
         return provider.invoke(context, listener);
      };
      return (TSelf)this;
   }

   @Override
   public final TSelf setPositiveButtonSpecs(final DialogButtonSpecs subject) {
      instantiationArgSet.positiveButtonSpecs = subject;
      return (TSelf)this;
   }

   @Override
   public final TSelf setNeutralButtonSpecs(final DialogButtonSpecs subject) {
      instantiationArgSet.neutralButtonSpecs = subject;
      return (TSelf)this;
   }

   @Override
   public final TSelf setNegativeButtonSpecs(final DialogButtonSpecs subject) {
      instantiationArgSet.negativeButtonSpecs = subject;
      return (TSelf)this;
   }

   @Override
   public final TSelf setCancelable(boolean isCancelable) {
      instantiationArgSet.isCancelable = isCancelable;
      return (TSelf)this;
   }
   @Override
   public final TDialog create() {
      // Copying first means setter calls made later on this builder cannot change the settings of
      // a dialog already created, so the builder can be reused for further dialogs.
      final InstantiationArgSet args = this.instantiationArgSet.createCopy();
      return instantiate(args);
   }

   @Override
   public final IDialog show() {
      final TDialog dialog = create();
      // Returns the same instance that create() produced, typed as IDialog.
      dialog.show();
      return dialog;
   }
   /*endregion*/
}
