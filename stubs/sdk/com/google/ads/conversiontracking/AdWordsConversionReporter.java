/*
 * Stand-in for Google's AdWords conversion tracking library (com.google.ads.conversiontracking),
 * which is not served: no ads account is reached here, so a conversion is reported to nobody.
 */
package com.google.ads.conversiontracking;

import android.content.Context;

public class AdWordsConversionReporter {

    public static void reportWithConversionId(Context context, String conversionId, String label, String value,
            boolean isRepeatable) {
    }
}
