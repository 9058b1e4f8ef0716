package com.google.android.exoplayer2.source.dash;

import F6.r_2;

import G6.F_2;
import G6.M_2;

import M5.u0_2;

import java.util.List;

import p6.j_2;

/**
 * DASH分块的源
 */
public interface DashChunkSource extends j_2 {
  /** 创建 {@link DashChunkSource} 的工厂. */
  public interface Factory {
    /**
     * 创建一个新的 {@link DashChunkSource}.
     *
     * @param manifestLoaderErrorThrower Throws errors affecting loading of manifests.
     * @param manifest 开始块源的初始（清单）。
     * @param streamElement 流元素
     * @param periodIndex 要从中加载的初始 period 在 manifest 中的索引
     * @param adaptationSetIndices 将由该块源加载的 adaptation set 的索引。
     * @param trackSelection 要加载的轨道选择。它可以稍后使用updateTrackSelection更新。
     * @param type 块的 trackType 。
     * @param elapsedRealtimeOffsetMs elapsedRealtime 与 UTC 时间之间的估计偏移量（毫秒）。
     * @param enableEventMessageTrack 是否启用事件消息轨道
     * @param closedCaptionFormats 字幕格式
     * @param playerEmsgCallback emsg 消息回调，或{@code null}如果不需要。
     * @param transferListener 传输监听器
     * @param playerId A {@link u0_2} .
     * @return A new DASH chunk source.
     */
    DashChunkSource createDashChunkSource(
        F_2 manifestLoaderErrorThrower,
        r6.c_2 manifest,
        q6.b_2 streamElement,
        int periodIndex,
        int[] adaptationSetIndices,
        r_2 trackSelection,
        int type,
        long elapsedRealtimeOffsetMs,
        boolean enableEventMessageTrack,
        List closedCaptionFormats,
        d_2.c_2 playerEmsgCallback,
        M_2 transferListener,
        u0_2 playerId);
  }

  /**
   * 替换当前的 {@link r_2} this chunk source uses.
   *
   * @param trackSelection The new {@link r_2}.
   */
  void updateTrackSelection(r_2 trackSelection);

  /**
   * Updates the manifest and representation index.
   *
   * @param newManifest The new manifest.
   * @param newPeriodIndex The new period index.
   */
  void updateManifest(r6.c_2 newManifest, int newPeriodIndex);
}
