/*
 * Keeps one lazily created shared instance and decodes raw image bytes into an Android Bitmap.
 */
package com.mividor.paybox.xml;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class DialogBitmapHelper {

	private static DialogBitmapHelper instance;
	
	private Dialog dialog;
	
    private String message;
	
	public static DialogBitmapHelper getInstance(){
		
		if(instance == null) {
			instance = new DialogBitmapHelper();
		}
		
		return instance;
	}
	
    private Bitmap decodeBitmap(byte[] data){

        // A zero-length array returns null without reaching the decoder.
        if (data.length != 0) {
                return BitmapFactory.decodeByteArray(data, 0, data.length);
        } else {
                return null;
        }

    }
	
	
}
