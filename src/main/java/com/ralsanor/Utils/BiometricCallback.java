package com.ralsanor.Utils;

import java.util.HashMap;

/** Receives the reply of a BalanceFetchTask: whether the request got a reply, and the reply map. */
public interface BiometricCallback {
    void onSessionResult(boolean success, HashMap<String, String> response);
}
