// Stand-in for Play services' DataApi (not served by any registry): data items put here are kept by the
// in-process peer (WearablePeer) for the caller to read.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class DataApi {

    public static final class DataItemResult implements Result {
        private final Status status;

        DataItemResult(Status status) {
            this.status = status;
        }

        @Override
        public Status getStatus() {
            return status;
        }
    }

    DataApi() {
    }

    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        WearablePeer.dataItems.add(request);
        return new PendingResult<>(new DataItemResult(Status.SUCCESS));
    }
}
