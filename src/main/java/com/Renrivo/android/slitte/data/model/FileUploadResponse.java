package com.Renrivo.android.slitte.data.model;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * The outcome of a file upload, handed to the page: the server's status and answer, or the error.
 */
public class FileUploadResponse {

    private int statusCode;
    private String data;
    private String error;

    public FileUploadResponse(Response<ResponseBody> response) {
        statusCode = response.code();
        try {
            ResponseBody body = response.isSuccessful() ? response.body() : response.errorBody();
            data = body != null ? body.string() : null;
        } catch (Exception e) {
            error = e.getMessage();
        }
    }

    public FileUploadResponse(Throwable t) {
        error = t.getMessage();
    }
}
