package com.rennorel.android.biz.server.view;

import com.rennorel.android.biz.course.accompany.service.YSBSCourseService;
import com.rennorel.android.biz.course.model.DanceReportModel;
import com.rennorel.android.biz.server.controller.BattleController;
import com.rennorel.android.biz.server.controller.PlayerController;
import com.rennorel.android.biz.server.model.WSBattleReportModel;
import com.rennorel.android.biz.server.model.WSPlayerResultModel;
import com.rennorel.android.core.GsonManager;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.core.http.BaseModel;
import com.rennorel.android.core.http.RequestListener;
import com.rennorel.android.http.BizCommonFieldMap;
import com.rennorel.android.http.BizRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 多人舞蹈报告页：与单人报告相同地提交并展示，另外提交每个玩家的成绩（对战报告供手机端 /dance/getReportModel 获取）
 */
public class YSXJReportActivity extends GamoraDanceReportActivity {

    private static final String TAG = "YSXJReportActivity";

    @Override
    protected void onReportReady(DanceReportModel reportModel) {
        super.onReportReady(reportModel);
        postBattleResult();
    }

    private void postBattleResult() {
        List<WSPlayerResultModel> resultList = new ArrayList<>();
        for (PlayerController.PlayerModel playerModel : PlayerController.getInstance().getPlayerModelMap().values()) {
            WSPlayerResultModel resultModel = new WSPlayerResultModel();
            resultModel.token = playerModel.loginModel == null ? null : playerModel.loginModel.token;
            resultModel.playerColor = playerModel.color;
            resultModel.totalScore = playerModel.totalScore;
            resultList.add(resultModel);
        }
        YSBSCourseService.getInstance().setWsPlayerResultModelList(resultList);

        Map<String, String> fields = BizCommonFieldMap.buildCommonFieldMap();
        fields.put("battleId", String.valueOf(BattleController.getInstance().getCurrentBattleId()));
        String courseId = getResultData().get("courseId");
        if (courseId != null) {
            fields.put("courseId", courseId);
        }
        fields.put("playerResultList", GsonManager.toJson(resultList));
        BizRequest.getInstance().battleComplete(fields, new RequestListener<BaseModel<WSBattleReportModel>>() {
            @Override
            public void onResponse(BaseModel<WSBattleReportModel> baseModel) {
                if (baseModel == null || baseModel.isIllegal() || baseModel.data == null) {
                    return;
                }
                BattleController.getInstance().setBattleReportModel(baseModel.data);
            }

            @Override
            public void onFailure(Throwable t) {
                LogHelper.e(TAG, "battleComplete onFailure " + t.getMessage());
            }
        });
    }
}
