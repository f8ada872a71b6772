package com.velvania.goatcore.cloudsave;

/**
 * Implement this interface to receive the loaded data
 * or the error message of a load.
 */
public interface LoadDataResultCallback {
    public void onSuccess(byte[] loadedData);
    public void onError(String statusMessage);
}
