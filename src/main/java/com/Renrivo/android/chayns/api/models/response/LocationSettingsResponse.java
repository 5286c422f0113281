package com.Renrivo.android.chayns.api.models.response;

import com.Renrivo.android.api.base.response.BaseResponse;
import com.Renrivo.android.chayns.api.models.LocationSettings;

public class LocationSettingsResponse extends BaseResponse<LocationSettings> {
}
