/*
 * Tracks a set of advocate objects and publishes, through a change-notifying boolean property,
 * whether at least one is present. The factories build an instance and then set a display name, a
 * static namespace or a parent scope on it. addAdvocate sets the property true, and removeAdvocate
 * sets it false once the set becomes empty. Scoped additions register a destroyed callback on the
 * host that removes the advocate later. Disposal clears the set, forces the property false and
 * then disposes it.
 */
package com.misarel.mx.java.evaluationUtil;

import com.misarel.mx.java.LogPolicy;
import com.misarel.mx.java.ScopeParentableObject;
import com.misarel.mx.java.changeNotifying.ChangeNotifyingProperty;
import com.misarel.mx.java.changeNotifying.IChangeNotifyingReadableProperty;
import com.misarel.mx.java.exceptions.ArgumentStateException;
import com.misarel.mx.java.exceptions.InvalidPostDisposalOperationException;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.interfaces.IScopeHolder;

import java.util.HashSet;

/**
 * Handles a collection of advocates representing active policies
 */
@Deprecated
public final class PolicyHandler
		extends ScopeParentableObject<PolicyHandler>
		implements IPolicyHandler
{
	// ------------------------------------------------------
	// statics
	// ------------------------------------------------------

	public static PolicyHandler newInstance(String displayName)
	{
		return new PolicyHandler().setDisplayName(displayName);
	}

	public static PolicyHandler newInstance(Class associatedClass, String displayName)
	{
		return new PolicyHandler().setStaticNamespace(associatedClass).setDisplayName(displayName);
	}

	public static PolicyHandler newScopedInstance(IScopeHolder host, String displayName)
	{
		return new PolicyHandler().setParent(host).setDisplayName(displayName);
	}

	public static PolicyHandler newScopedInstance(IScopeHolder host)
	{
		return new PolicyHandler().setParent(host);
	}

	// ------------------------------------------------------
	// constructors
	// ------------------------------------------------------

	private PolicyHandler()
	{

	}

	// ------------------------------------------------------
	// public API
	// ------------------------------------------------------

	public boolean __containsAdvocate(Object arg)
	{
		// Queries are rejected once disposal has started, whereas removeAdvocate returns quietly
		// in that phase. Membership follows HashSet equals/hashCode, so an equal but distinct
		// object counts as present.
		if(hasDisposalStarted()) throw new InvalidPostDisposalOperationException("hasDisposalStarted()");
		return advocates.contains(arg);
	}

	public PolicyHandler debugUtil_suppressLoggerWarnings()
	{
		// Errors-only logging hides the warning that removeAdvocate logs when it is called after
		// disposal has ended.
		log.setPolicy(LogPolicy.ERRORS_ONLY);
		return this;
	}

	// ------------------------------------------------------
	// IPolicyHandler
	// ------------------------------------------------------

	@Override
	public final IChangeNotifyingReadableProperty<Boolean> getHasAdvocatesProperty()
	{
		return hasAdvocates;
	}

	@Override
	public final void addAdvocate(Object arg)
	{
		// This check only fails after disposal has ended, while addScopedAdvocate already fails
		// once disposal has started.
		_assertDisposalNotEnded();
		if(arg == null) throw new NullArgumentException("arg");

		// With set semantics, adding the same advocate twice stores it once, so a single
		// removeAdvocate call is enough to remove it.
		advocates.add(arg);

		if(!advocates.isEmpty())
		{
			hasAdvocates.set(true);
		}
	}

	@Override
	public final void addScopedAdvocate(IScopeHolder host, final Object advocate)
	{
		_assertDisposalNotStarted();
		if(host == null) throw new NullArgumentException("host");
		// The removal below depends on the host's destroyed callback, so a host that is already
		// destroyed is refused up front.
		if(host.__isDestroyed()) throw new ArgumentStateException("host.__isDestroyed()");
		if(advocate == null) throw new NullArgumentException("advocate");

		addAdvocate(advocate);

		// The lambda captures advocate, which is why the parameter is final; the removal runs
		// whenever the host fires its destroyed callbacks.
		host.addOnDestroyedEventCallback(() -> removeAdvocate(advocate));
	}

	@Override
	public final void addScopedAdvocate(IScopeHolder hostAndAdvocate)
	{
		// The scope acts as its own advocate, so the policy holds until that scope is destroyed.
		addScopedAdvocate(hostAndAdvocate, hostAndAdvocate);
	}

	@Override
	public final void removeAdvocate(Object arg)
	{
		// After disposal has ended the call is logged and ignored, and during disposal it is
		// ignored silently; both paths return before the null check. Destroyed callbacks that fire
		// during teardown therefore do not throw.
		if(hasDisposalEnded())
		{
			log.w("removeAdvocate(...) --> hasDisposalEnded() == true");
			return;
		}
		if(hasDisposalStarted()) return;
		if(arg == null) throw new NullArgumentException("arg");

		advocates.remove(arg);

		// With advocates A and B, removing A leaves B and the property stays true; removing B then
		// empties the set and the property becomes false.
		if(advocates.isEmpty())
		{
			hasAdvocates.set(false);
		}
	}

	@Override
	protected void onDisposed()
	{
		// Listeners see the value drop to false before the property itself is disposed.
		advocates.clear();
		hasAdvocates.set(false);
		hasAdvocates.dispose();
	}

	// ------------------------------------------------------
	// fields
	// ------------------------------------------------------

	private final HashSet<Object>                  advocates    = new HashSet<>();
	/**
	 * Field initializers run during construction, so displayName is read before any factory's
	 * setDisplayName call.
	 */
	private final ChangeNotifyingProperty<Boolean> hasAdvocates = new ChangeNotifyingProperty<>(false)
			.setNamespace(displayName).setDisplayName("HasAdvocates");

	// ------------------------------------------------------
	// properties
	// ------------------------------------------------------


	public final IChangeNotifyingReadableProperty<Boolean> HasAdvocates = hasAdvocates;
}
