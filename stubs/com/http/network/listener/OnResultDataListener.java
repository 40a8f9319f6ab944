/*
 * Stand-in for the vendor's HTTP library (not served by any registry): receives a request's answer
 * on the main thread.
 */
package com.http.network.listener;

import com.http.network.model.RequestWork;
import com.http.network.model.ResponseWork;

public interface OnResultDataListener {
    void onResult(RequestWork req, ResponseWork resp) throws Exception;
}
