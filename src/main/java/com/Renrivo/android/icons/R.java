package com.Renrivo.android.icons;

public final class R {

}
