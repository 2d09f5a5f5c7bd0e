/*
 * Watches input events for touches delivered through an obscured window, and on each such touch
 * lists the installed packages that were granted one specific permission. A detail is reported
 * when that set differs from the last one seen, and the list itself is also reported when
 * monitoring is enabled. Every input event also records a CheckPlan.
 */
package com.zallador.talsec.security;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.InputEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class PackageScanner extends BaseCheck {

  public static final String TAG_PERMISSION;
  public static final String TAG_FLAGS;

  public Set<String> knownPackages = new HashSet<>();
  public final Context context;
  /**
   * Captured once from monitor.isEnabled() at construction, so later changes to the setting are
   * not seen.
   */
  public final boolean reportChanges;

  public PackageScanner(SecurityMonitor monitor, Context context) {
    super(monitor);
    this.context = context;
    this.reportChanges = monitor.isEnabled();
  }

  public final String describeFlags(int flags) {
    String flagDesc = "";
    if (hasFlag(flags, MotionEvent.FLAG_WINDOW_IS_OBSCURED)) {
      flagDesc = "";
    }
    return Dbg.decode(flagDesc);
  }

  /**
   * True only when every bit of flag is set: flags 0b101 gives true with flag 0b001 and false with
   * flag 0b011.
   */
  public final boolean hasFlag(final int flags, final int flag) {
    return (flags & flag) == flag;
  }

  public boolean onInputEvent(final InputEvent ev) {
    boolean detected = false;
    if (ev instanceof MotionEvent) {
      detected = onTouch((MotionEvent) ev);
    } else {
      Dbg.decode("");
      Dbg.decode(Dbg.unwrap(""));
    }

    // Only the plan's second argument depends on the event; it is false whenever an obscured touch
    // was found.
    CheckPlan screen = new CheckPlan(true, !detected, true);
    check(Dbg.decode(""), screen);
    if (screen.needsBroadcast()) {
      reportEvent(Dbg.decode(Dbg.unwrap("")));
    }
    return detected;
  }

  public final boolean onTouch(final MotionEvent ev) {
    // Full and partial obscuring both count as detection, and the method returns true even when
    // the package set is unchanged.
    if (!hasFlag(ev.getFlags(), MotionEvent.FLAG_WINDOW_IS_OBSCURED)
        && !hasFlag(ev.getFlags(), MotionEvent.FLAG_WINDOW_IS_PARTIALLY_OBSCURED)) {
      return false;
    }
    List<String> collected = listInstalledPackages(context);
    Set<String> packageSet = new HashSet<>(collected);
    // The first obscured touch reports only if some package holds the permission, because an empty
    // result equals the initial empty set, which is replaced rather than merged on each change.
    if (!knownPackages.equals(packageSet)) {
      knownPackages = packageSet;
      // obscured touch while the set of packages has changed
      reportDetail(Dbg.decode(""), describeFlags(ev.getFlags()));

      if (reportChanges) {
        reportList(Dbg.decode(Dbg.unwrap("")), collected);
      }
    }
    return true;
  }

  public final boolean matchesKnown(final Set<String> packages) {
    return this.knownPackages.equals(packages);
  }

  public final List<String> listInstalledPackages(final Context context) {
    PackageManager manager = context.getPackageManager();
    List<PackageInfo>
        installedPackages =
        manager.getInstalledPackages(4096);
    return findPermittedPackages(installedPackages);
  }

  public final List<String> findPermittedPackages(List<PackageInfo> installedPackages) {
    final List<String>
        permittedPackages =
        new ArrayList<>(30);
    for (PackageInfo packageInfo : installedPackages) {
      if (packageInfo.requestedPermissions != null
          && packageInfo.requestedPermissions.length > 0) {
        for (int i = 0; i < packageInfo.requestedPermissions.length; i++) {
          if (packageInfo.requestedPermissions[i]
              .equals(Dbg.decode(""))) {
            // the permission was requested
            // check if the permission was granted for the process
            if ((packageInfo.requestedPermissionsFlags[i]
                & PackageInfo.REQUESTED_PERMISSION_GRANTED)
                != 0) {
              permittedPackages.add(packageInfo.packageName);
            }
            // Stops at the first match whether or not the permission was granted, so each package
            // is added at most once.
            break; // only once we know the permission is present
          }
        }
      }
    }
    return permittedPackages;
  }

  @Override
  public void run(Context context) {
  }

  @Override
  public boolean isSilent() {
    return false;
  }

  @Override
  public boolean isActive() {
    return false;
  }

  static {
    TAG_PERMISSION = Dbg.decode("");
    TAG_FLAGS = Dbg.decode(Dbg.unwrap(""));
  }
}
