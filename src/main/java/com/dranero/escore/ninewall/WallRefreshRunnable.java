/*
 * When run, sends message 8 to ShowWallNineActivity's static handler; the stored NineWallRefresher
 * plays no part in that.
 */
package com.dranero.escore.ninewall;

class WallRefreshRunnable implements Runnable {

    final NineWallRefresher owner;

    WallRefreshRunnable(NineWallRefresher refresher) {
        this.owner = refresher;
    }

    @Override
    public void run() {
        ShowWallNineActivity.instance.handler.sendEmptyMessage(8);
    }
}
