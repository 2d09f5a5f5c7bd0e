/*
 * Adapts an Android Dialog or AlertDialog to IShowableDialog. A factory method builds an anonymous
 * subclass whose show() calls the dialog. It installs show, cancel and dismiss listeners on the
 * dialog that raise the wrapper's own events, and it registers a destroy callback that removes
 * those listeners again. cancel() and dismiss() go to the stored DialogInterface, so their effects
 * reach subscribers through the installed listeners. The only mode, OVERRIDE_EXISTING, replaces
 * any listeners already set on the dialog.
 */
package com.misarel.mx.android.uiUtil.dialogs.standardAndroid;

import android.app.Dialog;
import android.content.DialogInterface;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.misarel.mx.android.uiUtil.dialogs.IDialog;
import com.misarel.mx.android.uiUtil.dialogs.IShowableDialog;
import com.misarel.mx.java.elements.primitive.Action;
import com.misarel.mx.java.eventUtil.ActionEvent;
import com.misarel.mx.java.eventUtil.ActionEvent1;
import com.misarel.mx.java.exceptions.NotImplementedException;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.interfaces.IActionEvent;
import com.misarel.mx.java.interfaces.IActionEvent1;
import com.misarel.mx.java.refManagement.ScopeObject;

abstract class AndroidDialogWrapper extends ScopeObject implements IShowableDialog {

   /*region static types*/
   public enum DialogListenerAssignmentMode {
      /**
       * Android dialogs hold a single listener of each kind, so setting the wrapper's listeners
       * drops any that the caller registered earlier.
       */
      OVERRIDE_EXISTING
   }
   /*endregion*/

   /*region static methods*/
   /**
    * @param subject A dialog instance. Cannot be {@code null}.
    * @return An IDialog object that forwards calls to the {@code subject} {@link DialogInterface}'s methods and raises events for its show, cancel and dismiss
    * callbacks.
    */
   public static IDialog createFrom(final Dialog subject, final DialogListenerAssignmentMode listenerAssignmentMode) {
      if (subject == null) throw new NullArgumentException("subject");

      // An anonymous subclass is needed because DialogInterface, the stored type, has no show()
      // method, so show() must reach the captured Dialog directly.
      final AndroidDialogWrapper newWrapperInstance = new AndroidDialogWrapper(subject) {
         @Override
         public void show() {
            subject.show();
         }
      };

      // A null mode makes the switch throw a NullPointerException after the wrapper is already
      // built but before any listener is set.
      switch (listenerAssignmentMode) {
         case OVERRIDE_EXISTING:
            subject.setOnShowListener(new DialogInterface.OnShowListener() {
               @Override
               public void onShow(DialogInterface dialogInterface) {
                  // Only onShown carries an argument, and it is the wrapper itself; the cancel and
                  // dismiss events carry none.
                  newWrapperInstance.onShown.invoke(newWrapperInstance);
               }
            });
            subject.setOnCancelListener(new DialogInterface.OnCancelListener() {
               @Override
               public void onCancel(DialogInterface dialogInterface) {
                  newWrapperInstance.onCanceled.invoke();
               }
            });
            subject.setOnDismissListener(new DialogInterface.OnDismissListener() {
               @Override
               public void onDismiss(final DialogInterface dialog) {
                  newWrapperInstance.onDismissed.invoke();
               }
            });

            /*when the return object is destroyed, clear the listeners (GC)*/
            newWrapperInstance.getOnDestroyedEvent().addCallback(new Action() {
               @Override
               public void invoke() {
                  // Setting the listeners to null removes the dialog's references to this wrapper,
                  // so the dialog no longer keeps the wrapper reachable after it is destroyed.
                  subject.setOnShowListener(null);
                  subject.setOnCancelListener(null);
                  subject.setOnDismissListener(null);
               }
            });
            return newWrapperInstance;
         default:
            // Reached for any mode that the case above does not handle; nothing has been set on
            // the dialog by this point.
            throw new NotImplementedException(listenerAssignmentMode);
      }
   }

   /**
    * Runs the same steps as the Dialog overload. Java chooses this overload at compile time for
    * arguments declared as the androidx AlertDialog type.
    */
   @Nullable
   public static final IDialog createFrom(final AlertDialog subject, final DialogListenerAssignmentMode listenerAssignmentMode) {
      if (subject == null) throw new NullArgumentException("subject");

      final AndroidDialogWrapper newWrapperInstance = new AndroidDialogWrapper(subject) {
         @Override
         public void show() {
            subject.show();
         }
      };
      switch (listenerAssignmentMode) {
         case OVERRIDE_EXISTING:
            subject.setOnShowListener(new DialogInterface.OnShowListener() {
               @Override
               public void onShow(DialogInterface dialogInterface) {
                  newWrapperInstance.onShown.invoke(newWrapperInstance);
               }
            });
            subject.setOnCancelListener(new DialogInterface.OnCancelListener() {
               @Override
               public void onCancel(DialogInterface dialogInterface) {
                  newWrapperInstance.onCanceled.invoke();
               }
            });
            subject.setOnDismissListener(new DialogInterface.OnDismissListener() {
               @Override
               public void onDismiss(final DialogInterface dialog) {
                  newWrapperInstance.onDismissed.invoke();
               }
            });

            /*when the return object is destroyed, clear the listeners (GC)*/
            newWrapperInstance.getOnDestroyedEvent().addCallback(new Action() {
               @Override
               public void invoke() {
                  subject.setOnShowListener(null);
                  subject.setOnCancelListener(null);
                  subject.setOnDismissListener(null);
               }
            });
            return newWrapperInstance;
         default:
            throw new NotImplementedException(listenerAssignmentMode);
      }
   }

   /*endregion*/

   /*region instance fields*/
   private final DialogInterface wrappedInstance;
   /*endregion*/

   /*region constructor*/
   private AndroidDialogWrapper(DialogInterface wrappedInstance) {
      // Both factories check for null before calling this constructor, so this check matters only
      // for other call paths.
      if (wrappedInstance == null) {
         throw new NullArgumentException("wrappedInstance");
      }
      this.wrappedInstance = wrappedInstance;

      // All three events get this wrapper as their parent.
      this.onShown = new ActionEvent1<IDialog>()
         .setParent(this)
         .setDisplayName("onShown");

      this.onCanceled = new ActionEvent()
         .setParent(this)
         .setDisplayName("onCanceled");

      this.onDismissed = new ActionEvent()
         .setParent(this)
         .setDisplayName("onDismissed");
   }
   /*endregion*/

   /*region fields:domain*/
   private final ActionEvent1<IDialog> onShown;
   private final ActionEvent onCanceled;
   private final ActionEvent onDismissed;
   /*endregion*/

   /*region getters/setters*/
   @Override
   public IActionEvent1<IDialog> getOnShownEvent() {
      return onShown;
   }

   @Override
   public IActionEvent getOnCanceledEvent() {
      return onCanceled;
   }

   @Override
   public IActionEvent getOnDismissedEvent() {
      return onDismissed;
   }
   /*endregion*/

   /*region override:IDialog*/
   @Override
   public void cancel() {
      // While the listeners are installed, canceling raises onCanceled and, because an Android
      // cancel also dismisses the dialog, onDismissed after it.
      wrappedInstance.cancel();
   }

   @Override
   public void dismiss() {
      // Dismissing raises only onDismissed, not onCanceled.
      wrappedInstance.dismiss();
   }
   /*endregion*/
}
