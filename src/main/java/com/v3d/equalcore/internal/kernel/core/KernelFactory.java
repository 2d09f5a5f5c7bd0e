/*
 * Creates the kernel for a given mode and, at construction, sets up the SafeModeManager singleton
 * that every kernel it creates shares.
 */
package com.v3d.equalcore.internal.kernel.core;

import android.content.Context;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.EQKernel;
import com.v3d.equalcore.internal.configuration.customer.DefaultConfig;
import com.v3d.equalcore.internal.kernel.KernelMode;
import com.v3d.equalcore.internal.utils.safemode.SafeModeManager;

public class KernelFactory {
   @NonNull
   private Context context;
   @NonNull
   private DefaultConfig customerConfig;

   /**
    * SafeModeManager is initialized here, so createKernel's getInstance() depends on a factory
    * having been built.
    */
   KernelFactory(@NonNull Context context, @NonNull DefaultConfig customerConfig) {
      this.context = context;
      this.customerConfig = customerConfig;
      SafeModeManager.init(context, customerConfig);
   }

   @NonNull
   Kernel createKernel(@NonNull KernelMode mode) {
      SafeModeManager safeModeManager = SafeModeManager.getInstance();
      EQLog.d("OREO", "createKernel(), TIME = " + System.currentTimeMillis() + ", MODE = " + mode);
      Object kernel;
      switch (mode) {
         case SAMPLING:
            kernel = new SamplingKernel(this.context, this.customerConfig, safeModeManager);
            break;
         default:
            kernel = new EQKernel(this.context, safeModeManager, this.customerConfig);
      }

      return (Kernel)kernel;
   }
}
