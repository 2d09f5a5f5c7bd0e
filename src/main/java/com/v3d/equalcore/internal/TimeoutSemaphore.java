package com.v3d.equalcore.internal;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/*!
 * This semaphore will auto-release after the timeout.
 * The use of this TimeoutSemaphore is completely transparent as it has the same behaviour (API-wise) of a regular Semaphore
 */
public class TimeoutSemaphore extends Semaphore
{
	private static final String TAG = "TimeoutSemaphore";

	private final long mTimeout;
	@NonNull
	private final TimeUnit mTimeUnit;
	private final int mMaximumPermits;

	public TimeoutSemaphore(int permits, boolean fair, long timeout, @NonNull TimeUnit timeUnit)
	{
		super(permits, fair);
		this.mMaximumPermits = permits;

		mTimeout = timeout;
		mTimeUnit = timeUnit;
	}

	/**
	 * Time of the last successful acquire, in milliseconds. The initial 0 makes the timeout check
	 * pass at once if no acquire has happened yet.
	 */
	private long sLastAcquired = 0;

	/**
	 * Gives the shared default instance.
	 *
	 * @return the default instance of this TimeoutSemaphore.
	 */
	@NonNull
	public static TimeoutSemaphore getDefaultInstance()
	{
		return defaultInstance;
	}

	@NonNull
	private static final TimeoutSemaphore defaultInstance = new TimeoutSemaphore(1, true, 10, TimeUnit.MINUTES);


	/*!
	 * As opposed to a regular Semaphore's acquire method, calling blockingAcquire method on a TimeoutSemaphore will auto-release itself if the given timeout is reached. This timeout can be set during the instanciation of the TimeoutSemaphore.
	 * It is also important to note that it performs a pseudo-recursive call (with the release method) to ensure the semaphore has been acquired.
	 *
	 * @throws InterruptedException if the thread is interrupted while waiting.
	 */
	public void blockingAcquire() throws InterruptedException
	{
		boolean successfulAcquire;
		do
		{
			successfulAcquire = super.tryAcquire(mTimeout, mTimeUnit);
			long acquiredAt = System.currentTimeMillis();
			if (!successfulAcquire)
			{
				EQLog.v(TAG, "Failed to acquire semaphore. Timeout is set to " + mTimeout + " " + mTimeUnit.name());
				// A release is forced only once the last acquire is at least one timeout old. For
				// the default instance: acquired at 0, waiter fails at 600000 ms, 0 + 600000 <=
				// 600000, so it releases and loops to acquire again.
				if (sLastAcquired + mTimeUnit.toMillis(mTimeout) <= acquiredAt)
				{
					release();
				}
			}
			else
			{
				sLastAcquired = acquiredAt;
			}
		}
		while (!successfulAcquire);
	}

	@Override
	public synchronized void release()
	{
		int nbAvailablePermits = availablePermits();
		EQLog.i(TAG, "Will release the semaphore if possible " + nbAvailablePermits + " < " + mMaximumPermits );
		// Permits never rise above the constructed count, so surplus release calls do nothing.
		if (nbAvailablePermits < mMaximumPermits)
		{
			super.release();
		}
	}

	@Override
	public synchronized boolean tryAcquire()
	{
		boolean successfulAcquire = super.tryAcquire();
		long acquiredAt = System.currentTimeMillis();
		if (!successfulAcquire)
		{
			EQLog.v(TAG, "Failed to acquire semaphore. Timeout is set to " + mTimeout + " " + mTimeUnit.name());
			// Same timeout rule as blockingAcquire, but with a single retry. Another thread can
			// still take the freed permit first, and then false is returned.
			if (sLastAcquired + mTimeUnit.toMillis(mTimeout) <= acquiredAt)
			{
				release();
				successfulAcquire = super.tryAcquire();
				if (!successfulAcquire)
				{
					EQLog.v(TAG, "Failed to acquire it for the second time.");
				}
			}
		}

		if (successfulAcquire)
		{
			sLastAcquired = acquiredAt;
		}

		return successfulAcquire;
	}
}
