/*
 * run hands buildResult to the inherited plan() helper and passes the resulting plan to
 * BroadcastCheck.runChecks; the plan's first argument is false exactly when the reflective call
 * returned normally.
 */
package com.zallador.talsec.security;

import android.content.Context;

import com.zallador.talsec_security.security.api.TalsecConfig;

import java.lang.reflect.Method;

/***
 * Invokes a method looked up through reflection and reports when the call succeeds.
 */
public class ReflectionCheck extends BroadcastCheck {

  public ReflectionCheck(SecurityMonitor monitor,
                         Broadcaster broadcaster) {
    super(monitor, broadcaster);
  }

  @Override
  public void run(Context context) {
    runOnThread(context);
  }

  @Override
  public boolean isSilent() {
    return false;
  }

  public void runOnThread(Context context) {
    super.runChecks(plan(() -> this.buildResult(context)));
  }

  private CheckPlan buildResult(Context context) {
    boolean clean = !invokeRootCheck(context);
    return new CheckPlan(clean, true, true);
  }

  public final boolean invokeRootCheck(Context context) {
    try {
      Class<?> clazz = Class.forName(Dbg.decode(""));
      Method method = clazz.getMethod(Dbg.decode(Dbg.unwrap("")), Context.class, TalsecConfig.class);
      // A null receiver means the looked-up method must be static; a missing class or method, or
      // an exception thrown by the call, is caught and yields false with no detail reported.
      method.invoke(null, context, null);
      reportDetail(Dbg.decode(Dbg.unwrap("")), Dbg.decode(Dbg.unwrap("")));
      return true;
    } catch (Throwable ignored) {
      // ignore
    }
    return false;
  }
}
