package com.quicksdk.apiadapter.bamen;

import com.quicksdk.apiadapter.IActivityAdapter;
import com.quicksdk.apiadapter.IAdapterFactory;

/**
 * This channel's adapters, named in the channel config as adapter_factory.
 */
public class AdapterFactory implements IAdapterFactory {
    @Override
    public IActivityAdapter adtActivity() {
        return ActivityAdapter.getInstance();
    }
}
