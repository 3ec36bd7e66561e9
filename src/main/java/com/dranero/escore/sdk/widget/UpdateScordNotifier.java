package com.dranero.escore.sdk.widget;

/**
 * Both outcomes carry adIndex and finishPrompt; only success reports totalScore.
 */
public interface UpdateScordNotifier {
    public void updateScoreSuccess(int updateScore, int adIndex, int totalScore, String finishPrompt);
    public void updateScoreFailed(int erroCode, int adIndex, String finishPrompt);
}
