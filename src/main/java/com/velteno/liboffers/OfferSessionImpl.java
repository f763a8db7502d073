/*
 * Validates arguments, logs each public call and forwards every OfferSession operation to an
 * OfferPrivateSession. That session is found lazily by reflection and cached in privateSession.
 * The lookup needs the context stored by the constructor. closeSession clears both fields, so
 * afterwards activateUIOverActivity and deactivateUI throw IllegalStateException, while the other
 * calls catch and print it. Failures inside the private session are caught and printed rather than
 * rethrown; argument checks and lookup errors still reach the caller.
 */
package com.velteno.liboffers;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import com.velteno.liboffers.session.OfferPrivateSession;
import com.velteno.liboffers.utils.DeviceUtils;
import com.velteno.liboffers.utils.OffersLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Private implementation of OfferSession. Forwards all public method calls
 * to the singleton implementation, OfferPrivateSession.
 * 
 */
public class OfferSessionImpl implements OfferSession
{
	private Context context = null;
	private OfferPrivateSession privateSession = null;

	/**
	 * @see com.velteno.liboffers.OfferSessionFactory#getInstance(OfferSessionListener, String, OfferSession.StoreType, Context)
	 */
	OfferSessionImpl(OfferSessionListener listener, String theme, StoreType storeType, Context context) throws IllegalArgumentException
	{
		// storeType must be non-null, because toString is called here before any argument check.
		OffersLog.publicAPI("Offers", "initialiseSession [listener " + listener + "][theme " + theme + "][app " + 
				  DeviceUtils.getApplicationName(context) + "][store " + storeType.toString() + "]");
			
		// Stored before the checks so that obtainPrivateSession can resolve the singleton.
		this.context = context;

		if (listener == null)
		{
		  throw new IllegalArgumentException("Offers Error: invalid listener specified");
		}

		if (theme == null)
		{
		  throw new IllegalArgumentException("Offers Error: invalid theme specified");
		}

		// Runs after the null check, since isEmpty on a null theme would throw
		// NullPointerException.
		if (theme.isEmpty())
		{
			throw new IllegalArgumentException("Offers Error: empty theme specified");
		}
		
		
		// If init fails, annotationsClosedown runs and the constructor still returns normally. A
		// failed lookup throws again inside the catch and escapes the constructor.
		try
		{
			obtainPrivateSession().init(listener, theme, storeType);
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			obtainPrivateSession().annotationsClosedown();
		}
	}

	/**
	 * @see OfferSession#closeSession()
	 */
	@Override
	public void closeSession()
	{
		OffersLog.publicAPI("Offers", "closeSession");

		try
		{
			obtainPrivateSession().closeSession();
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
		finally
		{
			// Runs even when closeSession throws. Clearing both fields means any later lookup
			// reaches the no-context branch.
			obtainPrivateSession().annotationsClosedown();
			context = null;
			privateSession = null;
		}

	}

	/**
	 * @see OfferSession#activateUIOverActivity(android.app.Activity, OfferSession.OffersCorner, OfferSession.OffersFrameInterval)
	 */
	@Override
	public void activateUIOverActivity(Activity activity, OffersCorner corner, OffersFrameInterval OffersFrameInterval) throws IllegalArgumentException
	{

		OffersLog.publicAPI("Offers", "activateUIOverActviity [" + activity + "][" + corner + "][" + OffersFrameInterval + "]");

		if (activity == null)
		{
			throw new IllegalArgumentException("Offers Error: invalid activity specified");
		}

		// Called outside the try, so lookup errors propagate. A second activation while the UI is
		// active is only logged.
		if (obtainPrivateSession().isUIActive())
		{
			OffersLog.publicAPI("Offers", "Offer UI already active");
		}
		else
		{
			try
			{
				obtainPrivateSession().activateUIOverActivity(activity, corner, OffersFrameInterval);
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
		}

	}

	/**
	 * @see OfferSession#deactivateUI()
	 */
	@Override
	public void deactivateUI()
	{
		OffersLog.publicAPI("Offers", "deactivateUI");

		// Mirrors activation: deactivating when nothing is active is only logged, and lookup
		// errors propagate.
		if (!obtainPrivateSession().isUIActive())
		{
			OffersLog.publicAPI("Offers", "Offer UI is not active");
		}
		else
		{
			try
			{
				obtainPrivateSession().deactivateUI();
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
		}
	}

	/**
	 * @see OfferSession#onSaveInstanceState(Activity, android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Activity activity, android.os.Bundle outBundle)
	{
		OffersLog.publicAPI("Offers", "onSaveInstanceState");

		try
		{
			obtainPrivateSession().onSaveInstanceState(activity, outBundle);
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}

	/**
	 * @see OfferSession#onRestoreInstanceState(Activity, android.os.Bundle)
	 */
	@Override
	public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState)
	{
		OffersLog.publicAPI("Offers", "onRestoreInstanceState");

		try
		{
			obtainPrivateSession().onRestoreInstanceState(activity, savedInstanceState);
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}

	/**
	 * @see OfferSession#onConfigurationChanged(Activity, android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Activity activity, Configuration newConfig)
	{
		OffersLog.publicAPI("Offers", "onConfigurationChanged");

		try
		{
			obtainPrivateSession().onConfigurationChanged(activity, newConfig);
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}

	/**
	 * Returns the cached session if there is one. Otherwise it calls the static
	 * getInstance_(Context) on the named class by reflection, wraps every reflection failure in
	 * IllegalStateException, and throws when no context is set.
	 */
	private OfferPrivateSession obtainPrivateSession()
	{
		OfferPrivateSession privateSession = null;

		if (this.privateSession != null)
		{
			privateSession = this.privateSession;
		}
		else if (context != null)
		{
			try
			{
				// Use reflection to obtain the singleton by class name.
				Class<?> cs = Class.forName("com.velteno.liboffers.session.OfferPrivateSession_");
				Method m = cs.getMethod("getInstance_", Context.class);
				// A null target is passed because getInstance_ is invoked as a static method.
				privateSession = (OfferPrivateSession) m.invoke(null, context);
			}
			catch (ClassNotFoundException ex)
			{
				throw new IllegalStateException("Offers Error: Unable to get the private session class", ex);

			}
			catch (NoSuchMethodException ex)
			{
				throw new IllegalStateException("Offers Error: Unable to get the getInstance() method", ex);
			}
			catch (InvocationTargetException ex)
			{
				throw new IllegalStateException("Offers Error: Unable to call method", ex);
			}
			catch (IllegalAccessException ex)
			{
				throw new IllegalStateException("Offers Error: Unable to call method", ex);
			}

			// Cached so the reflection lookup runs once per instance, until closeSession resets
			// it.
			this.privateSession = privateSession;
		}
		else
		{
			throw new IllegalStateException("Offers Error: No static context set yet");
		}

		return privateSession;
	}
}
