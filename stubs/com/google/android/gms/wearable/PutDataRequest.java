// Stand-in for Play services' PutDataRequest (not served by any registry): a data item to put at a path.
package com.google.android.gms.wearable;

import java.util.LinkedHashMap;
import java.util.Map;

public final class PutDataRequest {
    private final String path;
    private final Map<String, Asset> assets;

    PutDataRequest(String path, Map<String, Asset> assets) {
        this.path = path;
        this.assets = new LinkedHashMap<>(assets);
    }

    public String getPath() {
        return path;
    }

    public Asset getAsset(String key) {
        return assets.get(key);
    }
}
