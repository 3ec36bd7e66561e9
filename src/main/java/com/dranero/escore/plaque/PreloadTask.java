/*
 * Runs on the thread that preloadPlaque starts. When the network is up, it requests page type 5
 * with a cross or vertical image type and keeps only the first entry. That entry goes into
 * PlaqueWallHelper's static adInfo, together with whether its package is installed, whether its
 * image URL ends in gif, and a stream of its image. loading goes back to 0 whether or not an ad
 * came back, and a preload that finds nothing leaves the earlier adInfo in place.
 */
package com.dranero.escore.plaque;

import android.content.Context;

import com.dranero.escore.sdk.YjfSDK;
import com.dranero.escore.sdk.util.DeviceInfo;
import com.dranero.escore.sdk.util.ImageCache;
import com.dranero.escore.sdk.util.PackageUtil;
import com.dranero.escore.sdk.widget.WallInfo;

import java.util.List;

class PreloadTask implements Runnable {
    private final Context context;
    private final int type;

    PreloadTask(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    @Override
    public void run() {
        if(DeviceInfo.isNetworkAvailable(this.context)) {
            // Choose the image type requested from the server
            int imageType;
            // Any type other than the cross flag asks for the vertical image.
            if(this.type == YjfSDK.ADIMAGE_FLAG_PLAQUE_CROSS) {
                imageType = YjfSDK.ADIMAGE_FLAG_PLAQUE_CROSS;
            } else {
                imageType = YjfSDK.ADIMAGE_FLAG_PLAQUE_VERTICAL;
            }

            List ads = PlaqueWallHelper.fetchAdList(this.context, -1, 5, imageType);
            if(ads != null && ads.size() > 0) {
                PlaqueWallHelper.adInfo = (WallInfo)ads.get(0);
                PlaqueWallHelper.installed = Boolean.valueOf(PackageUtil.isPackageInstalled(this.context, PlaqueWallHelper.adInfo.packageName));
                if(PlaqueWallHelper.adInfo.adimage_url.endsWith("gif")) {
                    PlaqueWallHelper.isGifAd = true;
                } else {
                    PlaqueWallHelper.isGifAd = false;
                }

                PlaqueWallHelper.adImageStream = ImageCache.fetchImageStream(this.context, PlaqueWallHelper.adInfo.adimage_url);
            }
        }

        PlaqueWallHelper.loading = 0;
    }
}
