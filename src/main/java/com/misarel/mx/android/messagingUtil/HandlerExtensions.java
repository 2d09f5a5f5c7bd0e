/*
 * Forwards posting, delayed posting and callback removal to the interactor returned by mqi(), so
 * an implementer only supplies mqi().
 */
package com.misarel.mx.android.messagingUtil;

/**
 * Lets a type act as a MessageQueueInteractor by handing each call on to mqi().
 */
public interface HandlerExtensions extends MessageQueueInteractor {
    /**
     * Called again on every forwarded call; nothing is cached.
     */
    MessageQueueInteractor mqi();

    @Override
    default boolean post(final Runnable runnable) {
        return mqi().post(runnable);
    }

    @Override
    default boolean postDelayed(final Runnable runnable, final long delayInMillis) {
        return mqi().postDelayed(runnable, delayInMillis);
    }

    @Override
    default void removeCallbacks(final Runnable runnable) {
        mqi().removeCallbacks(runnable);
    }
}
