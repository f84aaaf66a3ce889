// Stand-in for Google's mobile ads SDK (not served here): what initialising reports.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
