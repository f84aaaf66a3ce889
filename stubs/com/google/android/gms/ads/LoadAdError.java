// Stand-in for Google's mobile ads SDK (not served here): the error a failed load reports.
package com.google.android.gms.ads;

public class LoadAdError {
}
