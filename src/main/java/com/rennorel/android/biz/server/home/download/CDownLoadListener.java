package com.rennorel.android.biz.server.home.download;

import com.rennorel.android.download.CloudDownLoadListener;

/**
 * 电视卡片资源下载回调：与 CloudDownLoadListener 是同一组回调
 * （onDownLoadBegin / onDownLoadProgress / onDownLoadFinish / onDownLoadFailure），直接沿用
 */
public interface CDownLoadListener extends CloudDownLoadListener {
}
