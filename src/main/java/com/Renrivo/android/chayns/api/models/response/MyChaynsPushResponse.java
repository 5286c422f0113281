package com.Renrivo.android.chayns.api.models.response;

import com.Renrivo.android.api.base.response.BaseResponse;
import com.Renrivo.android.chayns.api.models.MyChaynsPushContents;

import java.util.List;

public class MyChaynsPushResponse extends BaseResponse<List<MyChaynsPushContents>> {
}
