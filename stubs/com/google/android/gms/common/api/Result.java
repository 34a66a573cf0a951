// Stand-in for Play services' Result (not served by any registry): what a PendingResult gives.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
