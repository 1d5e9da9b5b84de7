/*
 * Suspend extension on FileDetailFragment that draws the MLT download state of the fragment's
 * message into its text views, linear progress view and circle spinner. It does nothing while the
 * app is in background. It first checks for a deleted source file, then reads message.mltInfo and
 * picks one branch per DownloadState. Most branches set the size description, the tip texts, view
 * visibility and a numeric state code on downloadProgress. COMPLETED also flags the message and
 * calls readyToLoad with the MLT file path when the file is available. An Exception raised along
 * the way is printed and logged instead of reaching the caller.
 */
package com.jalberio.im.component.message.detail

import logging.Logger

import android.view.View

import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.component.utils.extension.calcPercent
import com.jalberio.im.component.utils.extension.formatPacketLossAndPing
import com.jalberio.im.component.utils.extension.formatProgress
import com.jalberio.im.component.utils.extension.formatProgressWithSpeed
import com.jalberio.im.component.utils.extension.isMessageFileAvailable
import com.jalberio.im.component.utils.extension.setInvisibleOrVisible
import com.jalberio.im.component.utils.extension.setVisibleIf

import app.res2.StringResourceIds

import Peers.DownloadState

// 更新MLT文件下载进度
internal suspend fun FileDetailFragment.updateMltProgress() {
    // Skips all view updates while AppStatusManager reports the app in background; nothing is
    // queued, so the views keep their last values.
    if (AppStatusManager.isInBackground) {
        return
    }
    // An Exception thrown by the view updates or the formatting helpers is caught below and
    // logged.
    try {
        // 源文件已删除
        if (message?.content?.dataFileMlt?.deleted == true) {
            // A deleted source file overrides every download state: the description is cleared,
            // only the deleted tip is shown, the spinner and second tip are hidden and progress is
            // zeroed.
            desc.text = ""
            downloadProgressTips.text = getString(StringResourceIds.SOURCE_FILE_DELETED)
            downloadProgress.visibility = View.VISIBLE
            downloadProgressCircle.setVisibleIf(false)
            // State 7 is also the code the CONNECTING branch sets.
            downloadProgress.state = 7 //无法下载状态
            // 只显示文件 deleted 删除提示文字
            downloadProgressTips2.setVisibleIf(false)
            downloadProgress.progressDP = 0
            return
        }
        // Without mltInfo there is nothing to draw, so the function returns and the views stay as
        // they were.
        val progress = message?.mltInfo ?: return
        // States are compared one by one; a state matching none of these branches leaves every
        // view unchanged.
        if (progress.state == DownloadState.UPGRADABLE) {
            // Every branch that draws starts by showing the total size, formatted by
            // FileCacheManager.formatBinarySize inside the FILE_SIZE template.
            desc.text =
                String.format(
                    getString(StringResourceIds.FILE_SIZE),
                    FileCacheManager.formatBinarySize(
                        progress.totalSize
                    )
                )
            downloadProgressTips.text = formatProgressWithSpeed(progress.availSize, progress.totalSize, progress.bandWidth)
            // The second tip line is emptied but kept visible here, unlike DOWNLOADING, which
            // fills it with packet loss and latency.
            downloadProgressTips2.text = ""
            downloadProgressTips2.setVisibleIf(true)
            downloadProgress.setVisibleIf(true)
            downloadProgressCircle.setVisibleIf( false)
            downloadProgress.state = 2 //可升级提示圆圈
            // A zero availSize goes straight to 0 without calling calcPercent; for example,
            // availSize 0 of totalSize 2048 yields 0 directly.
            if (progress.availSize == 0L) {
                downloadProgress.progressDP = 0
            } else {
                downloadProgress.progressDP = (
                    calcPercent(progress.availSize, progress.totalSize))
            }
        } else if (progress.state == DownloadState.DOWNLOADING) {
            desc.text =
                String.format(
                    getString(StringResourceIds.FILE_SIZE),
                    FileCacheManager.formatBinarySize(
                        progress.totalSize
                    )
                )
            downloadProgressTips.text = formatProgressWithSpeed(progress.availSize, progress.totalSize, progress.bandWidth)
            // Packet loss rate and latency are shown only while transferring, here and in
            // UPGRADING.
            downloadProgressTips2.text = formatPacketLossAndPing(progress.packetLostRate, progress.latency)
            downloadProgressTips2.setVisibleIf(true)
            downloadProgress.visibility = View.VISIBLE
            downloadProgressCircle.setVisibleIf( false)
            downloadProgress.state = 0 //下载中...
            if (progress.availSize == 0L) {
                downloadProgress.progressDP = 0
            } else {
                downloadProgress.progressDP = (
                    calcPercent(progress.availSize, progress.totalSize))
            }
        } else if (progress.state == DownloadState.HASHING) {
            //下载文件生成hashkey中   ---  直接return
            return
        } else if (progress.state == DownloadState.COMPLETED) {
            desc.text =
                String.format(
                    getString(StringResourceIds.FILE_SIZE),
                    FileCacheManager.formatBinarySize(
                        progress.totalSize
                    )
                )
            downloadProgressTips.text = ""
            downloadProgress.setVisibleIf( false) //下载已完成
            downloadProgressCircle.setVisibleIf( false)
            downloadProgressTips2.text = ""
            downloadProgressTips2.setVisibleIf( false)
            // The flag is set before the availability check, so it is set even when readyToLoad is
            // not called.
            message?.refreshDoneFileDetail = true
            actions.visibility = View.VISIBLE
            tips.visibility = View.VISIBLE
            // readyToLoad runs only when isMessageFileAvailable is true; otherwise only the tips
            // and actions appear.
            if (message!!.isMessageFileAvailable) {
                readyToLoad(message?.mltFilePath)
            }
        } else if (progress.state == DownloadState.INVALID) {
            desc.text =
                String.format(
                    getString(StringResourceIds.FILE_SIZE),
                    FileCacheManager.formatBinarySize(
                        progress.totalSize
                    )
                )
            downloadProgressTips.text =
                getString(StringResourceIds.FILE_STATUS_INVALID)
            downloadProgressTips2.setVisibleIf( false)
            downloadProgress.visibility = View.VISIBLE
            downloadProgressCircle.setVisibleIf( false)
            downloadProgress.state = 4 //无法升级,文件状态异常
            // INVALID, SOURCE_DELETED, UPGRADING and CONNECTING call calcPercent even when
            // availSize is 0, so their zero case rests on calcPercent.
            downloadProgress.progressDP = (
                calcPercent(progress.availSize, progress.totalSize)
            )
        } else if (progress.state == DownloadState.SOURCE_DELETED) {
            desc.text =
                String.format(
                    getString(StringResourceIds.FILE_SIZE),
                    FileCacheManager.formatBinarySize(
                        progress.totalSize
                    )
                )
            // Same text as the deleted-file check above, but this branch keeps the size
            // description and sets state code 5 instead of 7.
            downloadProgressTips.text =
                getString(StringResourceIds.SOURCE_FILE_DELETED)
            downloadProgressTips2.setVisibleIf( false)
            downloadProgress.visibility = View.VISIBLE
            downloadProgressCircle.setVisibleIf( false)
            downloadProgress.state = 5 //无法升级,文件被删除
            downloadProgress.progressDP = (
                calcPercent(progress.availSize, progress.totalSize)
            )
        } else if (progress.state == DownloadState.UPGRADING) {
            desc.text =
                String.format(
                    getString(StringResourceIds.FILE_SIZE),
                    FileCacheManager.formatBinarySize(
                        progress.totalSize
                    )
                )
            downloadProgressTips.text = formatProgressWithSpeed(progress.availSize, progress.totalSize, progress.bandWidth)
            downloadProgressTips2.text = formatPacketLossAndPing(progress.packetLostRate, progress.latency)
            downloadProgressTips2.setVisibleIf(true)
            downloadProgress.visibility = View.VISIBLE
            downloadProgressCircle.setVisibleIf( false)
            downloadProgress.state = 9 //升级中
            downloadProgress.progressDP = (
                calcPercent(progress.availSize, progress.totalSize))
        } else if (progress.state == DownloadState.CONNECTING) {
            desc.text =
                String.format(
                    getString(StringResourceIds.FILE_SIZE),
                    FileCacheManager.formatBinarySize(
                        progress.totalSize
                    )
                )

            //totalSize不为0的话,一般就能正常计算当前进度和总长度了
            if (progress.totalSize > 0) {
                // With a known total, for example 512 of 2048 bytes, the tip shows the
                // formatProgress text then the connecting label; with totalSize 0 or less only the
                // label appears.
                downloadProgressTips.text =
                    formatProgress(
                        progress.availSize,
                        progress.totalSize
                    ) + " " + getString(StringResourceIds.FILES_CONNECTING)
            } else {
                downloadProgressTips.text =
                    getString(StringResourceIds.FILES_CONNECTING)
            }

            downloadProgressTips2.setVisibleIf( false)
            // CONNECTING is the only branch that shows downloadProgressCircle, and it toggles the
            // progress view through setInvisibleOrVisible.
            downloadProgress.setInvisibleOrVisible(true)
            downloadProgressCircle.setVisibleIf( true)
            downloadProgress.state = 7 //无法下载
            downloadProgress.progressDP = (
                calcPercent(
                    progress.availSize,
                    progress.totalSize
                )
            )
        }
    } catch (e: Exception) {
        e.printStackTrace()
        // A message-less exception is logged as an empty string.
        Logger.error(e.message ?: "")
    }
}
