package com.Renrivo.android.chayns.api.models.response;

import com.Renrivo.android.api.base.response.BaseResponse;
import com.Renrivo.android.chayns.api.models.Suffix;

import java.util.List;

public class TappSuffixesResponse extends BaseResponse<List<Suffix>> {
}
