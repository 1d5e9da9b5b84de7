/*
 * Switches the video player's overlay between layouts by setting the visibility of the player's
 * views, where 0 is View.VISIBLE and 4 is View.INVISIBLE. Each changeUiTo method sets the network
 * speed indicator, logs its name, then sets the top and bottom containers, the start, forward and
 * rewind buttons and the loading progress. Some methods also set the lock icon or unlock
 * container, or refresh the start icon or pause cover. onUiToggleClick reads the player's state
 * code and uses the bottom container's visibility to choose between a show and a clear layout. All
 * state lives in the player.
 */
package com.jalberio.im.component.video.helper;

import android.app.Dialog;
import android.view.MotionEvent;

import logging.Logger;

import com.jalberio.im.component.utils.extension.ComponentExtKt;
import com.jalberio.im.component.video.WmSubtitleVideoPlayer;

public final class VideoUiStateHelper {

    public final WmSubtitleVideoPlayer player;

    public VideoUiStateHelper(WmSubtitleVideoPlayer player) {
        this.player = player;
    }

    /**
     * Hides the two containers and the three transport buttons. Unlike the changeUiTo methods, it
     * leaves the loading progress, lock views and speed indicator as they were and writes no log.
     */
    public final void hideControls() {
        this.player.setViewShowState(this.player.getBottomContainer(), 4);
        this.player.setViewShowState(this.player.getTopContainer(), 4);
        this.player.setViewShowState(this.player.getStartButtonOpen(), 4);
        this.player.setViewShowState(this.player.getForwardButtonOpen(), 4);
        this.player.setViewShowState(this.player.getRewindButtonOpen(), 4);
    }

    /**
     * Buffering with controls shown: the start button stays hidden, while forward, rewind, the
     * lock icon and the loading progress are shown, and the speed indicator is on.
     */
    public final void changeUiToPlayingBufferingShow() {
        this.player.getNetworkHelper().setNetSpeedVisible(true);
        Logger.d("video ui debug changeUiToPlayingBufferingShow");
        this.player.setViewShowState(this.player.getTopContainer(), 0);
        this.player.setViewShowState(this.player.getBottomContainer(), 0);
        this.player.setViewShowState(this.player.getLockScreenIcon(), 0);
        this.player.setViewShowState(this.player.getStartButtonOpen(), 4);
        this.player.setViewShowState(this.player.getForwardButtonOpen(), 0);
        this.player.setViewShowState(this.player.getRewindButtonOpen(), 0);
        this.player.setViewShowState(this.player.getLoadingProgress(), 0);
    }

    /**
     * Buffering with controls cleared: everything is hidden except the loading progress, and the
     * speed indicator stays on. The start icon is refreshed even though the start button is
     * hidden.
     */
    public final void changeUiToPlayingBufferingClear() {
        this.player.getNetworkHelper().setNetSpeedVisible(true);
        Logger.d("video ui debug changeUiToPlayingBufferingClear");
        this.player.setViewShowState(this.player.getTopContainer(), 4);
        this.player.setViewShowState(this.player.getBottomContainer(), 4);
        this.player.setViewShowState(this.player.getStartButtonOpen(), 4);
        this.player.setViewShowState(this.player.getForwardButtonOpen(), 4);
        this.player.setViewShowState(this.player.getRewindButtonOpen(), 4);
        this.player.setViewShowState(this.player.getLoadingProgress(), 0);
        this.player.updateStartButtonIcon();
    }

    /**
     * Checks in priority order. An open episodes dialog, or an enabled episode helper whose panel
     * has not been shown, comes before the normal controls. Next, a locked screen shows only the
     * unlock container. Otherwise the full control set is shown. The first two cases start the
     * player's dismiss timer.
     */
    public final void changeUiToPlayingShow() {
        this.player.getNetworkHelper().setNetSpeedVisible(false);
        Logger.d("video ui debug changeUiToPlayingShow");
        Dialog episodesDialog = this.player.getMEpisodesDialog();


        if ((episodesDialog != null && episodesDialog.isShowing())
                || (this.player.getMultiEpisodesHelper().isEnabled() && !this.player.getMultiEpisodesHelper().hasShownPanel())) {

            this.player.setViewShowState(this.player.getLoadingProgress(), 4);


            this.player.startDismissControlViewTimer();
            this.player.getMultiEpisodesHelper().showPanel();
            return;
        }

        // When locked, the containers and buttons keep their previous visibility. Only the unlock
        // container is shown and the loading progress is hidden.
        if (this.player.getIsLockScreen()) {

            this.player.setViewShowState(this.player.getUnlockContainer(), 0);
            this.player.setViewShowState(this.player.getLoadingProgress(), 4);


            this.player.startDismissControlViewTimer();
        } else {

            this.player.setViewShowState(this.player.getTopContainer(), 0);
            this.player.setViewShowState(this.player.getBottomContainer(), 0);
            this.player.setViewShowState(this.player.getStartButtonOpen(), 0);
            this.player.setViewShowState(this.player.getForwardButtonOpen(), 0);
            this.player.setViewShowState(this.player.getRewindButtonOpen(), 0);
            this.player.setViewShowState(this.player.getLoadingProgress(), 4);


            this.player.updateStartButtonIcon();
        }

    }


    /**
     * Delegates to changeUiToClear, which turns the speed indicator off a second time and logs its
     * own line.
     */
    public final void changeUiToPlayingClear() {
        this.player.getNetworkHelper().setNetSpeedVisible(false);
        Logger.d("video ui debug changeUiToPlayingClear");
        this.changeUiToClear();
    }

    /**
     * Same views as the unlocked playing show plus the lock icon, but without checking the lock
     * flag or the episode panel.
     */
    public final void changeUiToCompleteShow() {
        this.player.getNetworkHelper().setNetSpeedVisible(false);
        Logger.d("video ui debug changeUiToCompleteShow");

        this.player.setViewShowState(this.player.getTopContainer(), 0);
        this.player.setViewShowState(this.player.getBottomContainer(), 0);
        this.player.setViewShowState(this.player.getLockScreenIcon(), 0);
        this.player.setViewShowState(this.player.getStartButtonOpen(), 0);
        this.player.setViewShowState(this.player.getForwardButtonOpen(), 0);
        this.player.setViewShowState(this.player.getRewindButtonOpen(), 0);
        this.player.setViewShowState(this.player.getLoadingProgress(), 4);


        this.player.updateStartButtonIcon();
    }

    /**
     * Unlike the other clear layouts, the start, forward and rewind buttons stay visible while
     * both containers are hidden.
     */
    public final void changeUiToCompleteClear() {
        this.player.getNetworkHelper().setNetSpeedVisible(false);
        Logger.d("video ui debug changeUiToCompleteClear");

        this.player.setViewShowState(this.player.getTopContainer(), 4);
        this.player.setViewShowState(this.player.getBottomContainer(), 4);
        this.player.setViewShowState(this.player.getStartButtonOpen(), 0);
        this.player.setViewShowState(this.player.getForwardButtonOpen(), 0);
        this.player.setViewShowState(this.player.getRewindButtonOpen(), 0);
        this.player.setViewShowState(this.player.getLoadingProgress(), 4);


        this.player.updateStartButtonIcon();
    }

    /**
     * Hides every control but shows the loading progress, then refreshes the start icon. The speed
     * indicator is off.
     */
    public final void changeUiToError() {
        this.player.getNetworkHelper().setNetSpeedVisible(false);
        Logger.d("video ui debug changeUiToError");

        this.player.setViewShowState(this.player.getTopContainer(), 4);
        this.player.setViewShowState(this.player.getBottomContainer(), 4);
        this.player.setViewShowState(this.player.getStartButtonOpen(), 4);
        this.player.setViewShowState(this.player.getForwardButtonOpen(), 4);
        this.player.setViewShowState(this.player.getRewindButtonOpen(), 4);
        this.player.setViewShowState(this.player.getLoadingProgress(), 0);


        this.player.updateStartButtonIcon();
    }

    /**
     * Mirrors the lock and unlock branches of changeUiToPlayingShow without the episode panel
     * check. The locked branch does not touch the loading progress, and the unlocked branch also
     * refreshes the pause cover after the start icon.
     */
    public final void changeUiToPauseShow() {
        this.player.getNetworkHelper().setNetSpeedVisible(false);
        Logger.d("video ui debug changeUiToPauseShow");

        if (this.player.getIsLockScreen()) {

            this.player.setViewShowState(this.player.getUnlockContainer(), 0);
            this.player.startDismissControlViewTimer();
        } else {

            this.player.setViewShowState(this.player.getTopContainer(), 0);
            this.player.setViewShowState(this.player.getBottomContainer(), 0);
            this.player.setViewShowState(this.player.getStartButtonOpen(), 0);
            this.player.setViewShowState(this.player.getForwardButtonOpen(), 0);
            this.player.setViewShowState(this.player.getRewindButtonOpen(), 0);
            this.player.setViewShowState(this.player.getLoadingProgress(), 4);


            this.player.updateStartButtonIcon();
            this.player.updatePauseCover();
        }
    }

    /**
     * The pause cover is refreshed after the full clear, as in the unlocked branch of
     * changeUiToPauseShow.
     */
    public final void changeUiToPauseClear() {
        this.player.getNetworkHelper().setNetSpeedVisible(false);
        Logger.d("video ui debug changeUiToPauseClear");
        this.changeUiToClear();
        this.player.updatePauseCover();
    }

    /**
     * While preparing, only the top container and the loading progress are shown, and the speed
     * indicator is on.
     */
    public final void changeUiToPreparingShow() {
        this.player.getNetworkHelper().setNetSpeedVisible(true);
        Logger.d("video ui debug changeUiToPreparingShow");

        this.player.setViewShowState(this.player.getTopContainer(), 0);
        this.player.setViewShowState(this.player.getBottomContainer(), 4);
        this.player.setViewShowState(this.player.getStartButtonOpen(), 4);
        this.player.setViewShowState(this.player.getForwardButtonOpen(), 4);
        this.player.setViewShowState(this.player.getRewindButtonOpen(), 4);
        this.player.setViewShowState(this.player.getLoadingProgress(), 0);
    }

    /**
     * Hides every control, including the loading progress, yet keeps the speed indicator on,
     * unlike changeUiToClear.
     */
    public final void changeUiToPreparingClear() {
        this.player.getNetworkHelper().setNetSpeedVisible(true);
        Logger.d("video ui debug changeUiToPreparingClear");
        this.player.setViewShowState(this.player.getTopContainer(), 4);
        this.player.setViewShowState(this.player.getBottomContainer(), 4);
        this.player.setViewShowState(this.player.getStartButtonOpen(), 4);
        this.player.setViewShowState(this.player.getForwardButtonOpen(), 4);
        this.player.setViewShowState(this.player.getRewindButtonOpen(), 4);
        this.player.setViewShowState(this.player.getLoadingProgress(), 4);
    }

    /**
     * Same layout as changeUiToPreparingShow, plus a start icon refresh. It is also the fallback
     * for state codes that have no case of their own.
     */
    public final void changeUiToNormal() {
        this.player.getNetworkHelper().setNetSpeedVisible(true);
        Logger.d("video ui debug changeUiToNormal");

        this.player.setViewShowState(this.player.getTopContainer(), 0);
        this.player.setViewShowState(this.player.getBottomContainer(), 4);
        this.player.setViewShowState(this.player.getStartButtonOpen(), 4);
        this.player.setViewShowState(this.player.getForwardButtonOpen(), 4);
        this.player.setViewShowState(this.player.getRewindButtonOpen(), 4);
        this.player.setViewShowState(this.player.getLoadingProgress(), 0);
        this.player.updateStartButtonIcon();
    }

    /**
     * Base clear layout, reused by the playing and pause clear methods: all six views are hidden
     * and the speed indicator is off. The lock icon and unlock container are not touched.
     */
    public final void changeUiToClear() {
        this.player.getNetworkHelper().setNetSpeedVisible(false);
        Logger.d("video ui debug changeUiToClear");

        this.player.setViewShowState(this.player.getTopContainer(), 4);
        this.player.setViewShowState(this.player.getBottomContainer(), 4);
        this.player.setViewShowState(this.player.getStartButtonOpen(), 4);
        this.player.setViewShowState(this.player.getForwardButtonOpen(), 4);
        this.player.setViewShowState(this.player.getRewindButtonOpen(), 4);
        this.player.setViewShowState(this.player.getLoadingProgress(), 4);
    }

    /**
     * Tap handler that flips between a show and a clear layout. While the episode or quality panel
     * is open, the tap only makes the top container visible and returns, so the layout under the
     * panel stays as it is.
     */
    public final void onUiToggleClick(MotionEvent e) {

        if ((this.player.getMultiEpisodesHelper().isPanelShowing()) || (this.player.getQualityHelper().isPanelShowing())) {

            ComponentExtKt.setVisibleIf(this.player.getTopContainer(), true);
            return;
        }

        int currentStateOpen = this.player.getCurrentStateOpen();
        Logger.d("video ui debug onClickUiToggle state[" + currentStateOpen + "]");
        // The bottom container's visibility sets the direction: visible means the tap clears the
        // controls, hidden means it shows them. For example, state 5 with the bottom container
        // visible calls changeUiToPauseClear. States 2 and 7 take the same path. Code 4 and any
        // unlisted code fall to default and get the normal layout.
        switch (currentStateOpen) {
            case 0:
                this.changeUiToNormal();
                break;
            case 1:


                if (ComponentExtKt.isVisible(this.player.getBottomContainer())) {

                    this.changeUiToPreparingClear();
                } else {

                    // The show path here, and in the buffering case, goes through the player's own
                    // method of this name rather than this helper's, while the clear path stays in
                    // the helper.
                    this.player.changeUiToPreparingShow();
                }

                break;
            case 2:


                if (ComponentExtKt.isVisible(this.player.getBottomContainer())) {

                    // Both playing paths, here and in case 7, go through the player's methods, not
                    // this helper's.
                    this.player.changeUiToPlayingClear();
                } else {

                    this.player.changeUiToPlayingShow();
                }

                break;
            case 3:


                if (ComponentExtKt.isVisible(this.player.getBottomContainer())) {

                    this.changeUiToPlayingBufferingClear();
                } else {


                    this.player.changeUiToPlayingBufferingShow();
                }
                break;
            case 5:

                if (ComponentExtKt.isVisible(this.player.getBottomContainer())) {

                    this.changeUiToPauseClear();
                } else {

                    this.changeUiToPauseShow();
                }


                break;
            case 6:


                if (ComponentExtKt.isVisible(this.player.getBottomContainer())) {

                    this.changeUiToCompleteClear();
                } else {

                    this.changeUiToCompleteShow();
                }


                break;
            case 7:


                if (ComponentExtKt.isVisible(this.player.getBottomContainer())) {

                    this.player.changeUiToPlayingClear();
                } else {

                    this.player.changeUiToPlayingShow();
                }

                break;
            default:
                this.changeUiToNormal();
        }

    }
}
