/*
 * Receives the result of the SDK initialization that WallDataLoader starts. On success it fetches
 * the list with the same arguments the loader uses and posts message 4 when the result has
 * entries, ignoring the score values passed in; on failure it posts message 5.
 */
package com.dranero.escore.scorewall;

import com.dranero.escore.sdk.widget.UpdateScordNotifier;

class WallLoadUpdateListener implements UpdateScordNotifier {

      WallLoadUpdateListener(final WallDataLoader wallDataLoader) {
      this.loader = wallDataLoader;
   }
   
   final WallDataLoader loader;

   @Override
   public void updateScoreSuccess(int action, int totalScore, int changedScore, String message) {
      this.loader.activity.wallList = this.loader.activity.fetchAdList(
            ShowWallActivity.instance, ShowWallActivity.pageNumber, 0, 1);
      if (this.loader.activity.wallList != null && this.loader.activity.wallList.size() > 0) {
         ShowWallActivity.instance.messageHandler
               .sendEmptyMessage(4);
      }
   }
   
   @Override
   public void updateScoreFailed(int action, int errorCode, String message) {
      ShowWallActivity.instance.messageHandler.sendEmptyMessage(5);
   }
}
