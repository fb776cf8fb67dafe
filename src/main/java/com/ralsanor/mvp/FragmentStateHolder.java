package com.ralsanor.mvp;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * The type Fragment state holder.
 */
public class FragmentStateHolder {

    /**
     * Tag for this object to use in logs.
     */
    protected final String tag = getClass().getSimpleName();

    /**
     * Weak reference to the fragment manager holding the state fragment.
     */
    private final WeakReference<FragmentManager> fragmentManagerRef;
    /**
     * Retained fragment holding the state.
     */
    private RetainedStateFragment stateFragment;
    /**
     * Tag for the state container fragment.
     */
    private final String fragmentTag;
    /**
     * Set to false when the state fragment has just been created and to true when an existing one
     * was found. Nothing in this class reads it.
     */
    private boolean firstTime;

    /**
     * Instantiates a new Fragment state holder.
     *
     * @param fm  the fm
     * @param tag the tag
     */
    public FragmentStateHolder(FragmentManager fm, String tag) {
        // The manager is held weakly. Once it is collected, get() returns null and firstTimeIn2
        // ends up in its NullPointerException branch.
        this.fragmentManagerRef = new WeakReference<FragmentManager>(fm);
        fragmentTag = tag;
    }

    /**
     * First time in boolean.
     *
     * @return the boolean
     */
    public boolean firstTimeIn2() {

        try {

            // A retained fragment survives activity re-creation, so later calls with the same tag
            // find the fragment added on the first call.
            stateFragment = (com.ralsanor.mvp.FragmentStateHolder.RetainedStateFragment) (fragmentManagerRef.get().findFragmentByTag(fragmentTag));
            if (stateFragment == null) {
                stateFragment = new RetainedStateFragment();
                // commit() only schedules the add, so findFragmentByTag can still return null
                // until the transaction has run.
                fragmentManagerRef.get().beginTransaction().add(stateFragment, fragmentTag).commit();
                firstTime = false;
                return true;
            } else {
                firstTime = true;
                return false;
            }
        } catch (NullPointerException ex) {
            // A missing manager only logs a warning and returns false. stateFragment keeps
            // whatever value it had before the call.
            Log.w(tag, "Erro firstTimeIn()");
        }
        return false;
    }

    /**
     * Put state.
     *
     * @param key   the key
     * @param value the value
     */
    public void putState(String key, Object value) {
        // firstTimeIn2 must have set stateFragment first. Otherwise this throws
        // NullPointerException.
        stateFragment.putValue(key, value);
    }

    /**
     * Put state by class.
     *
     * @param value the value
     */
    public void putStateByClass(Object value) {
        // The key is the fully qualified class name, so each class holds one value and a later put
        // replaces it. A null value throws.
        putState(value.getClass().getName(), value);
    }

    /**
     * Gets state.
     *
     * @param <T> the type parameter
     * @param key the key
     * @return the state
     */
    public <T> T getState(String key) {
        // The cast is unchecked. A wrong type fails with ClassCastException where the caller
        // assigns the result, and a missing key gives null.
        return (T) stateFragment.getValue(key);
    }

    /**
     * The type Retained state fragment.
     */
    public static class RetainedStateFragment extends Fragment {

        /**
         * Data being retained.
         */
        private HashMap<String, Object> stateMap = new HashMap<String, Object>();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retain this fragment when the activity is re-initialized
            setRetainInstance(true);
        }

        /**
         * Put value.
         *
         * @param key   the key
         * @param value the value
         */
        public void putValue(String key, Object value) {
            // HashMap accepts null keys and values, and putting an existing key overwrites the
            // previous value.
            stateMap.put(key, value);
        }

        /**
         * Gets value.
         *
         * @param <T> the type parameter
         * @param key the key
         * @return the value
         */
        public <T> T getValue(String key) {
            return (T) stateMap.get(key);
        }
    }
}
