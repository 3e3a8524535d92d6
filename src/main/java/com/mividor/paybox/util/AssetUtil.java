package com.mividor.paybox.util;

import com.mividor.paybox.util2.Logger;
import android.content.Context;
import android.content.res.AssetManager;

import java.io.InputStream;

public class AssetUtil {

	static final String ASSET_PREFIX = "file:///android_asset/";

    public static InputStream openAsset(Context ctx, String assetPath) {
        InputStream is = null;
        AssetManager am = ctx.getAssets();
        try {
            is = am.open(assetPath);
        } catch (Exception e) {
            // A missing asset or a failed open is logged and gives a null stream, which callers
            // have to check.
            Logger.info(e.toString());
        }
        return is;
    }

	public static String readAssetText(Context context, String assetPath, String charset, ReadProgressListener listener) {
		// Paths without the prefix give null; toAssetPath builds the prefixed form that this
		// method expects.
		if (assetPath.startsWith(ASSET_PREFIX)) {
			InputStream is = openAsset(context, assetPath.substring(ASSET_PREFIX.length()));
			return XmlUtil.readTextDetectEncoding(is, charset, listener);
		} else {
			return null;
		}
	}

	public static String toAssetPath(String assetPath) {
		return ASSET_PREFIX + assetPath;
	}

    public static String readAssetString(Context ctx, String assetName) {
        String text = "";
        InputStream is = null;
        try {
            is = ctx.getAssets().open(assetName);
            text = StreamUtil.readString(is);
        } catch (Exception e) {
            Logger.info(e.toString());
        } finally {
            try {
                if (is != null)
                    is.close();
            } catch (Exception e2) {
                Logger.info(e2.toString());
            }
        }
        return text;
    }
}
