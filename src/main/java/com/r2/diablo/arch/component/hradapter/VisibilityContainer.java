package com.r2.diablo.arch.component.hradapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 容器是否可见的接口
 */

public interface VisibilityContainer {

    /**
     * Returns whether this container is currently visible.
     *
     * @return {@code true} if visible, {@code false} if not
     */
    boolean isContainerVisible();

    /**
     * Registers a {@link OnVisibilityChangedListener} to listen for changes in the container
     * visibility.
     *
     * @param listener the listener to register
     */
    void registerOnVisibilityChangedListener(OnVisibilityChangedListener listener);

    /**
     * Unregisters a {@link OnVisibilityChangedListener}.
     *
     * @param listener the listener to unregister
     */
    void unregisterOnVisibilityChangedListener(OnVisibilityChangedListener listener);

    /**
     * Listener interface for container visibility changed events.
     */
    interface OnVisibilityChangedListener {

        /**
         * Called when the visibility of the given container changes.
         *
         * @param container the container whose visibility changed
         */
        void onContainerVisibilityChanged(VisibilityContainer container);
    }

    /**
     * Base implementation for {@link VisibilityContainer}s that proxies calls to another
     * {@code VisibilityContainer}.
     */
    class Proxy implements VisibilityContainer {

        private final VisibilityContainer   mRealContainer;
        private final List<OnVisibilityChangedListener> mListeners;

        /**
         * Instantiates a new container.
         *
         * @param realContainer the real container
         */
        public Proxy(VisibilityContainer realContainer) {
            // realContainer is not checked here; isContainerVisible() calls it directly, so it
            // must be non-null.
            mRealContainer = realContainer;
            mListeners = new ArrayList<>();
        }

        /**
         * Listeners receive mRealContainer, not this proxy. A listener that registers or
         * unregisters during this loop makes the ArrayList iterator throw
         * ConcurrentModificationException.
         */
        public void dispatchVisibilityChanged() {
            for (OnVisibilityChangedListener listener : mListeners) {
                listener.onContainerVisibilityChanged(mRealContainer);
            }
        }

        @Override
        public boolean isContainerVisible() {
            return mRealContainer.isContainerVisible();
        }

        @Override
        public void registerOnVisibilityChangedListener(OnVisibilityChangedListener listener) {
            // Null listeners are ignored, and a listener already present is not added again, so
            // each one is called at most once per dispatch.
            if (listener != null) {
                if (!mListeners.contains(listener)) {
                    mListeners.add(listener);
                }
            }
        }

        @Override
        public void unregisterOnVisibilityChangedListener(OnVisibilityChangedListener listener) {
            // Null is ignored; remove() matches by equals, the same test contains() used when
            // registering.
            if (listener == null) {
                return;
            }
            mListeners.remove(listener);
        }
    }
}
