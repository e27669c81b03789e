/*
 * Probes Widevine DRM support by opening and immediately releasing a MediaDrm session for the
 * Widevine UUID; only an unsupported-scheme error gives false, while any other exception is logged
 * and still gives true.
 */
package com.jallevan.helpers;

import android.annotation.TargetApi;
import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;
import android.os.Build;
import android.util.Log;

import com.google.android.exoplayer2.C;

public class CheckWVSupport {
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2) 
	public static boolean check() {
		try {
			MediaDrm mediaDrm = new MediaDrm(C.WIDEVINE_UUID);
			mediaDrm.release();
		} catch (UnsupportedSchemeException e) {
			Log.e("CommonUtil","Nie wspierany schemat DRM");
			return false;
		}catch (Exception e) {
			Log.e("CommonUtil","4");
		} 
		return true;
	}

}
