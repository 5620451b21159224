package com.renranex.xsupport.databus;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.HashMap;
import java.util.Map;

/**
 * An in-process event bus over LiveData: one channel per name, created on first use. Values are
 * set on the main thread and reach the observers there. A channel is not sticky: an observer gets
 * only the values set after it was added.
 */
public final class DataBus {

    private static final DataBus INSTANCE = new DataBus();

    /**
     * Guarded by the synchronized with(); channels are never removed, so a name keeps its channel
     * for the life of the process.
     */
    private final Map<String, Channel<?>> channels = new HashMap<>();

    private DataBus() {
    }

    public static DataBus get() {
        return INSTANCE;
    }

    public Channel<Object> with(String key) {
        return with(key, Object.class);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> Channel<T> with(String key, Class<T> type) {
        Channel<?> channel = channels.get(key);
        if (channel == null) {
            // The class is not recorded, so the same name asked for with another class returns
            // this same channel, cast unchecked.
            channel = new Channel<T>();
            channels.put(key, channel);
        }
        return (Channel<T>) channel;
    }

    public static class Channel<T> extends MutableLiveData<T> {
        /**
         * Maps each caller's observer to the wrapper that LiveData really holds, so removeObserver
         * can find it.
         */
        private final Map<Observer<? super T>, EventObserver<T>> observers = new HashMap<>();

        @Override
        public void observeForever(Observer<? super T> observer) {
            // Adding the same observer twice is ignored.
            if (observers.containsKey(observer)) {
                return;
            }
            EventObserver<T> wrapper = new EventObserver<>(observer);
            observers.put(observer, wrapper);
            // LiveData hands the current value to a new observer at once; the wrapper drops it.
            super.observeForever(wrapper);
            // Set only after registering, so the value delivered inside observeForever is dropped
            // and later ones pass.
            wrapper.attached = true;
        }

        @Override
        public void removeObserver(Observer<? super T> observer) {
            EventObserver<T> wrapper = observers.remove(observer);
            // An observer that was never wrapped here is removed as given.
            super.removeObserver(wrapper != null ? wrapper : observer);
        }
    }

    private static class EventObserver<T> implements Observer<T> {
        private final Observer<? super T> target;
        private boolean attached;

        EventObserver(Observer<? super T> target) {
            this.target = target;
        }

        @Override
        public void onChanged(T value) {
            if (attached) {
                target.onChanged(value);
            }
        }
    }
}
