package com.dranero.escore.sdk.widget;

/**
 * The first argument names the action: 0 init, 1 query points, 2 spend points, 3 install reward,
 * 4 banner, 5 plaque shown, 6 plaque closed. Only success reports the points.
 */
public interface UpdateScordNotifier {
    public void updateScoreSuccess(int action, int totalScore, int changedScore, String message);
    public void updateScoreFailed(int action, int errorCode, String message);
}
