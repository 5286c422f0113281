package com.Renrivo.android.chayns.api.models.response;

import com.Renrivo.android.api.base.response.BaseResponse;
import com.Renrivo.android.chayns.api.models.Tapp;

import java.util.List;

public class TappsResponse extends BaseResponse<List<Tapp>> {
}
