// Stand-in for Play services' DataMap (not served by any registry): the assets of a data item by key.
package com.google.android.gms.wearable;

import java.util.LinkedHashMap;
import java.util.Map;

public final class DataMap {
    final Map<String, Asset> assets = new LinkedHashMap<>();

    public void putAsset(String key, Asset asset) {
        assets.put(key, asset);
    }
}
