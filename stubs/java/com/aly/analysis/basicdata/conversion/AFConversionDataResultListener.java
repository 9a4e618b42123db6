/* Stand-in for the ALY analytics SDK (not served): the answer to a conversion-data query. */
package com.aly.analysis.basicdata.conversion;

public interface AFConversionDataResultListener {
    void onSuccess(String tag);

    void onFail(String reason);
}
