/*
 * Submits a multi-player dance round as one battle and shows the ranking the server returns.
 * postResult walks every seated player in PlayerController and builds two parallel lists.
 * WSPlayerResultModel entries go to YSBSCourseService, and per-player report maps are serialized
 * into the battleComplete request along with the current battle id and course id. On a valid
 * response the battle report is stored in BattleController, and showRank draws one line per
 * returned report, coloured by getPlayerColor from the same player map. The code relies on
 * getResultData, showStatus, tvStatus and isReportShown from the parent report activity.
 */
package com.rennorel.android.biz.server.view;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;


import com.rennorel.android.R;
import com.rennorel.android.biz.course.accompany.service.YSBSCourseService;
import com.rennorel.android.biz.course.model.ReportModel;
import com.rennorel.android.biz.server.controller.BattleController;
import com.rennorel.android.biz.server.controller.PlayerController;
import com.rennorel.android.biz.server.model.WSBattleReportModel;
import com.rennorel.android.biz.server.model.WSPlayerResultModel;
import com.rennorel.android.components.exercise.DanceCompleteDataModel;
import com.rennorel.android.core.GsonManager;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.core.http.BaseModel;
import com.rennorel.android.core.http.RequestListener;
import com.rennorel.android.http.BizCommonFieldMap;
import com.rennorel.android.http.BizRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 多人舞蹈报告页：电视上没有登录用户，按座位把每个玩家的成绩提交为一局对战（course/dance/battle/complete），
 * 对战报告保存在 BattleController 供手机端 /dance/getReportModel 获取，页面显示名次
 */
public class YSXJReportActivity extends GamoraDanceReportActivity {

    private static final String TAG = "YSXJReportActivity";

    @Override
    protected void postResult() {
        // The loading text stays until the request answers; both failure paths replace it with the
        // failed text.
        showStatus(R.string.tv_dance_report_loading);
        Map<String, String> data = getResultData();
        List<WSPlayerResultModel> resultList = new ArrayList<>();
        List<Map<String, Object>> courseReportList = new ArrayList<>();
        for (PlayerController.PlayerModel playerModel : PlayerController.getInstance().getPlayerModelMap().values()) {
            // A seat without a login gets a null token in both lists, so that player's score is
            // still submitted.
            String token = playerModel.loginModel == null ? null : playerModel.loginModel.token;
            WSPlayerResultModel resultModel = new WSPlayerResultModel();
            resultModel.token = token;
            resultModel.playerColor = playerModel.color;
            resultModel.totalScore = playerModel.totalScore;
            resultList.add(resultModel);

            DanceCompleteDataModel completeInfo = new DanceCompleteDataModel();
            completeInfo.perfectCount = playerModel.perfect;
            completeInfo.goodCount = playerModel.good;
            completeInfo.missCount = playerModel.miss;
            completeInfo.comboCount = playerModel.combo;
            completeInfo.dancerCount = playerModel.dancer;
            // Any positive wlqk count marks the player as dancing queen; zero or a negative value
            // leaves it false.
            completeInfo.dancingQueen = playerModel.wlqk > 0;
            Map<String, Object> report = new HashMap<>();
            report.put("token", token);
            report.put("courseScore", playerModel.totalScore);
            // Every player gets the same course completion time, read once from the round's result
            // data.
            report.put("courseCompleteTime", data.get("courseCompleteTime"));
            report.put("danceCompleteInfo", completeInfo);
            courseReportList.add(report);
        }
        // The result list is stored before the request is sent, so it is set even when
        // battleComplete later fails.
        YSBSCourseService.getInstance().setWsPlayerResultModelList(resultList);

        Map<String, String> fields = BizCommonFieldMap.buildCommonFieldMap();
        fields.put("battleId", String.valueOf(BattleController.getInstance().getCurrentBattleId()));
        String courseId = data.get("courseId");
        // courseId is sent only when the result data has one, while battleId is always sent as the
        // decimal string of the current id.
        if (courseId != null) {
            fields.put("courseId", courseId);
        }
        // The whole list of maps travels as one JSON string field, with danceCompleteInfo nested
        // as an object inside each entry.
        fields.put("courseReportList", GsonManager.toJson(courseReportList));
        LogHelper.i(TAG, "battleComplete fields " + fields);
        BizRequest.getInstance().battleComplete(fields, new RequestListener<BaseModel<WSBattleReportModel>>() {
            @Override
            public void onResponse(BaseModel<WSBattleReportModel> baseModel) {
                // If the page is already closing when the answer arrives, no UI work is done and
                // nothing is stored.
                if (isFinishing()) {
                    return;
                }
                // A response without a report list is handled like a failure, and BattleController
                // is left unchanged.
                if (baseModel == null || baseModel.isIllegal() || baseModel.data == null
                        || baseModel.data.courseReportList == null) {
                    showStatus(R.string.tv_dance_report_failed);
                    return;
                }
                BattleController.getInstance().setBattleReportModel(baseModel.data);
                showRank(baseModel.data.courseReportList);
            }

            @Override
            public void onFailure(Throwable t) {
                LogHelper.e(TAG, "battleComplete onFailure " + t.getMessage());
                if (!isFinishing()) {
                    showStatus(R.string.tv_dance_report_failed);
                }
            }
        });
    }

    /**
     * 名次列表（服务端已按分数排序），名字用玩家座位颜色
     */
    private void showRank(List<ReportModel> reportList) {
        isReportShown = true;
        tvStatus.setVisibility(View.GONE);
        LinearLayout vRank = new LinearLayout(this);
        vRank.setOrientation(LinearLayout.VERTICAL);
        vRank.setGravity(Gravity.CENTER);
        // Rank numbers follow the list order as received, with no re-sorting: the first entry is
        // shown as 1, the second as 2, and so on.
        for (int i = 0; i < reportList.size(); i++) {
            ReportModel reportModel = reportList.get(i);
            // A report without a user gets an empty name, which also makes getPlayerColor fall
            // back to white.
            String name = reportModel.user == null ? "" : reportModel.user.userPlaintextName;
            TextView tvRank = new TextView(this);
            tvRank.setTextSize(24);
            tvRank.setTextColor(getPlayerColor(name));
            tvRank.setText(String.format(Locale.getDefault(), getString(R.string.tv_ysxj_report_rank),
                    i + 1, name == null ? "" : name, Math.round(reportModel.courseScore)));
            vRank.addView(tvRank);
        }
        FrameLayout flContainer = findViewById(R.id.fl_dance_report_container);
        // Anything the container held before is removed, so the rank list fills it alone at full
        // size.
        flContainer.removeAllViews();
        flContainer.addView(vRank, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Finds the seated player whose login user name equals the given name and returns that seat's
     * colour; an empty name or players without a login match nothing and give white.
     */
    private int getPlayerColor(String name) {
        for (PlayerController.PlayerModel playerModel : PlayerController.getInstance().getPlayerModelMap().values()) {
            if (playerModel.loginModel != null && !TextUtils.isEmpty(name) && name.equals(playerModel.loginModel.userName)) {
                // The stored colour is parsed with a leading hash added, so a stored value like
                // FF0000 is read as #FF0000.
                return Color.parseColor("#" + playerModel.color);
            }
        }
        return Color.WHITE;
    }
}
