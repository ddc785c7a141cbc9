/*
 * A bottom-anchored dialog for enrolling in a schedule. Callers use display() to fill the schedule
 * list, coach name, state and preset schedule id before the dialog is shown; initView then reads
 * these fields through showContent. showContent makes one radio button per schedule, and checking
 * a button stores it as the current selection, requests its HB credit entries and shows its name
 * and price. The start-date field opens a date picker limited to today through thirteen days
 * later. The apply button calls enroll, which sends scheduleId and startDate and then either opens
 * PayActivity or posts a pay-success event and returns to MainActivity.
 */
package com.rennorel.android.biz.plan.view;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rennorel.android.BizApplication;
import com.rennorel.android.R;
import com.rennorel.android.biz.main.MainActivity;
import com.rennorel.android.biz.plan.PayActivity;
import com.rennorel.android.biz.plan.adapter.HBCreditAdapter;
import com.rennorel.android.biz.plan.model.EnrollModel;
import com.rennorel.android.biz.plan.model.HBCreditInfo;
import com.rennorel.android.biz.plan.model.HBCreditModel;
import com.rennorel.android.biz.plan.model.ScheduleModel;
import com.rennorel.android.biz.plan.model.SchedulePackageModel;
import com.rennorel.android.common.CommonFactory;
import com.rennorel.android.common.EventBusEvents;
import com.rennorel.android.core.DateHelper;
import com.rennorel.android.core.DisplayUtils;
import com.rennorel.android.core.EventBusManager;
import com.rennorel.android.core.LoadingHelper;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.core.NumberFormat;
import com.rennorel.android.core.ObjectHelper;
import com.rennorel.android.core.SPManager;
import com.rennorel.android.core.ToastManager;
import com.rennorel.android.core.http.BaseModel;
import com.rennorel.android.core.http.RequestListener;
import com.rennorel.android.core.view.AnimDialogFragment;
import com.rennorel.android.core.view.AtMostNestedScrollView;
import com.rennorel.android.http.BizCommonFieldMap;
import com.rennorel.android.http.BizRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 报名弹窗
 */
public class ApplyDialog extends AnimDialogFragment {

    private static final String TAG = ApplyDialog.class.getSimpleName();

    private TextView tvName, tvPrice;
    /**
     * Horizontal list of HB credit entries. It is shown or hidden per selected schedule by
     * getHBCreditInfo.
     */
    private RecyclerView rvHBCredit;
    /**
     * Set to null whenever no HB credit entries are shown, so enroll then passes -1 to
     * PayActivity.
     */
    private HBCreditAdapter rvAdapter;
    private View divider;
    private LinearLayout llHBCredit;
    /**
     * Schedules offered in the dialog. This must be set before the view is built, because
     * showContent reads it from initView.
     */
    private List<ScheduleModel> scheduleListModel;
    private EditText etCoupon;
    private TextView tvApply;
    private RadioGroup rgSchedule;
    /**
     * Schedule of the checked radio button. enroll reads its name and passes the model on to
     * PayActivity.
     */
    private ScheduleModel curScheduleModel;
    /**
     * String form of the checked schedule's id, sent with both the HB credit request and the
     * enroll request.
     */
    private String scheduleId;
    private AtMostNestedScrollView scrollView;
    private TextView tvFreeCredit;

    private LoadingHelper loadingHelper;

    private EditText etStartDate;
    /**
     * Epoch milliseconds. A value of 0 means no date has been chosen yet.
     */
    private long startDate; // 开始日期

    private String coachName;
    /**
     * Only the value 1 leaves the apply button enabled.
     */
    private int state;
    /**
     * A value of 0 means no schedule was preset; see the default selection rule in showContent.
     */
    private int curScheduleId;
    private int serviceCardType; // 服务卡类型

    public void setData(SchedulePackageModel schedulePackageModel) {

    }

    @Override
    protected int getRootLayout() {
        return R.layout.fragment_apply_dialog;
    }

    @Override
    protected int getDialogAnimationRes() {
        return R.style.animate_dialog;
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created once here and shared by every enroll call to block the screen while a request
        // runs.
        loadingHelper = new LoadingHelper();
    }

    @Override
    protected void initView(View contentView) {

        tvApply = contentView.findViewById(R.id.tv_apply_dialog_apply);
        rgSchedule = contentView.findViewById(R.id.rg_apply_dialog_schedule);
        etStartDate = contentView.findViewById(R.id.et_apply_dialog_start_date);
        tvName = contentView.findViewById(R.id.tv_apply_dialog_name);
        tvPrice = contentView.findViewById(R.id.tv_apply_dialog_price);
        rvHBCredit = contentView.findViewById(R.id.rv_apply_dialog_hbcredit);
        divider = contentView.findViewById(R.id.divider_hbcredit_top);
        llHBCredit = contentView.findViewById(R.id.ll_apply_dialog_hbcredit);
        tvFreeCredit = contentView.findViewById(R.id.tv_apply_free_credit_logo);
        scrollView = contentView.findViewById(R.id.sv_apply_dialog_apply);
        // Credit entries scroll horizontally in a single row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvHBCredit.setLayoutManager(layoutManager);
        // Loads the bundled DIN font from the activity's assets for the price text; this needs the
        // fragment to be attached.
        Typeface DINFont = Typeface.createFromAsset(getActivity().getAssets(),
                "DIN_Alternate_Bold.ttf");
        tvPrice.setTypeface(DINFont);
        // Tapping the empty area outside the content closes the dialog.
        contentView.findViewById(R.id.v_apply_dialog_empty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // 屏蔽输入功能
        etStartDate.setInputType(InputType.TYPE_NULL);

        etStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Calendar calendar = Calendar.getInstance();

                // The picker always opens on today's date, not on an earlier chosen startDate.
                final DatePickerDialog dialog = new DatePickerDialog(Objects.requireNonNull(getActivity()),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                //保存日历控件改变后的值
                                Calendar calendar = Calendar.getInstance();
                                // Clears the time of day, so the stored startDate is local
                                // midnight of the chosen day.
                                calendar.set(year, month, dayOfMonth, 0, 0, 0);
                                calendar.set(Calendar.MILLISECOND, 0);

                                LogHelper.i(TAG, "getTimeInMillis:" + calendar.getTimeInMillis());
                                startDate = calendar.getTimeInMillis();

                                etStartDate.setText(DateHelper.getStringDateByTimestamp(startDate, "yyyy-MM-dd"));
                            }
                        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

                // 起始时间不能早于今天
                calendar.add(Calendar.DATE, 0);
                // Adding 0 days leaves the calendar at the current instant, so the earliest
                // pickable day is today.
                dialog.getDatePicker().setMinDate(calendar.getTimeInMillis());

                // 起始时间默认为今天
                if (startDate == 0) {
                    // This default keeps the current time of day, unlike a picked date, which is
                    // set to midnight.
                    startDate = calendar.getTimeInMillis();
                    etStartDate.setText(DateHelper.getStringDateByTimestamp(startDate, "yyyy-MM-dd"));
                }

                // 起始时间不能超过两周
                calendar.add(Calendar.DATE, 13);
                // The calendar moves 13 days past today, so if today is the 1st the last pickable
                // day is the 14th, a fourteen-day window.
                dialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());

                dialog.show();
            }
        });
        // Builds the schedule choices once the views above are bound.
        showContent();
    }

    private void getHBCreditInfo() {

        // The common request fields plus the selected scheduleId.
        Map<String, String> params = BizCommonFieldMap.buildCommonFieldMap();
        params.put("scheduleId", scheduleId);

        BizRequest.getInstance().getHBInfo(params, new RequestListener<BaseModel<HBCreditModel>>() {
            @Override
            public void onResponse(BaseModel<HBCreditModel> response) {
                // The entries are shown only when the response, its data and a non-empty fqInfo
                // list are all present; any other result hides the section.
                if (!ObjectHelper.isIllegal(response) &&
                        !ObjectHelper.isIllegal(response.data) &&
                        !ObjectHelper.isIllegal(response.data.fqInfo) &&
                        response.data.fqInfo.size() > 0) {
                    showHBCreditInfo(response.data);
                } else {
                    hideHBCreditInfo();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // A failed request hides the section in the same way as an empty response.
                hideHBCreditInfo();
            }
        });
    }

    private void showHBCreditInfo(HBCreditModel hbCreditModel) {
        divider.setVisibility(View.VISIBLE);
        llHBCredit.setVisibility(View.VISIBLE);
        rvHBCredit.setVisibility(View.VISIBLE);
        List<HBCreditInfo> hbCreditList = new ArrayList<>();
        // Each raw fqInfo item is wrapped as the content of its own HBCreditInfo for the adapter.
        for (int i = 0; i < hbCreditModel.fqInfo.size(); i++) {
            HBCreditInfo hbCreditInfo = new HBCreditInfo();
            hbCreditInfo.content = hbCreditModel.fqInfo.get(i);
            hbCreditList.add(hbCreditInfo);
        }
        // INVISIBLE rather than GONE keeps the free label's space when it is not shown.
        tvFreeCredit.setVisibility(hbCreditModel.isFree ? View.VISIBLE : View.INVISIBLE);
        // A new adapter replaces any earlier one, so the selected credit count always belongs to
        // the current schedule.
        rvAdapter = new HBCreditAdapter(getActivity(), hbCreditList);
        rvHBCredit.setAdapter(rvAdapter);
    }

    private void hideHBCreditInfo() {
        rvAdapter = null;
        divider.setVisibility(View.GONE);
        llHBCredit.setVisibility(View.GONE);
        rvHBCredit.setVisibility(View.GONE);
    }

    private void showContent() {

        // With no usable list the method ends here, leaving the radio group empty and the apply
        // button without a click handler.
        if (ObjectHelper.isIllegal(scheduleListModel))
            return;
        /*启动时控制申请按钮 */
        if (state != 1) {
            tvApply.setEnabled(false);
            tvApply.setText(CommonFactory.getStateString(state));
            tvApply.setBackgroundColor(ContextCompat.getColor(BizApplication.getInstance(), R.color.common_text_gray));
        } else {
            tvApply.setEnabled(true);
        }

        // 申请按钮
        tvApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no start date has been set, the field's hint is shown as a toast. This
                // happens only when the date picker was never opened, because opening it fills in
                // today.
                if (ObjectHelper.isIllegal(etStartDate.getText())) {
                    ToastManager.show(getContext(), etStartDate.getHint().toString());
                    return;
                }
                enroll();
            }
        });

        for (int i = 0; i < scheduleListModel.size(); i++) {
            final ScheduleModel scheduleModel = scheduleListModel.get(i);

            if (ObjectHelper.isIllegal(scheduleModel))
                continue;
            // 套装 radioButton
            RadioButton picker = (RadioButton) LayoutInflater.from(getContext()).inflate(R.layout.rb_apply, null);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,
                    DisplayUtils.dp2px(getContext(), 36));
            params.bottomMargin = DisplayUtils.dp2px(getContext(), 10);
            picker.setLayoutParams(params);
            picker.setText(scheduleModel.scheduleName);

            picker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only the newly checked button acts; the unchecked callback from the button
                    // checked before it is ignored.
                    if (isChecked) {
                        curScheduleModel = scheduleModel;
                        scheduleId = String.valueOf(scheduleModel.scheduleId);
                        getHBCreditInfo();
                        LogHelper.i(TAG, "onCheckedChanged scheduleId:" + scheduleId);
                        // 设置套装名称
                        tvName.setText(scheduleModel.scheduleName);

                        // The strings are joined as price, a space, then origin price; for ¥99 and
                        // ¥199 this gives "¥99 ¥199".
                        String originPriceText = "¥" + NumberFormat.tripZeros(scheduleModel.originPrice);
                        String priceText = "¥" + NumberFormat.tripZeros(scheduleModel.price);

                        String priceStr = priceText + " " + originPriceText;
                        SpannableString spannableString = new SpannableString(priceStr);

                        //中划线
                        StrikethroughSpan strikethroughSpan2 = new StrikethroughSpan();
                        // The span starts just past the space, at priceText.length() + 1, and runs
                        // to the end. For "¥99 ¥199" that is characters 4 to 8, so only "¥199" is
                        // struck through.
                        spannableString.setSpan(strikethroughSpan2, priceText.length() + 1, priceStr.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        //字体颜色
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#999999"));
                        // The same range is turned grey so the original price reads as secondary.
                        spannableString.setSpan(colorSpan, priceText.length() + 1, priceStr.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // 设置价格
                        tvPrice.setText(spannableString);
                    }
                }

            });
            // The button is added to the group before it is checked, so the group tracks it and
            // unchecks the other buttons.
            rgSchedule.addView(picker);
            // 套装默认选中
            if (curScheduleId == 0) {
                // With no preset id, the second schedule (index 1) is checked, or the first when
                // the list has exactly one. For three schedules, index 1 is selected.
                if (i == 1 || scheduleListModel.size() == 1) {
                    picker.setChecked(true);
                } else {
                    picker.setChecked(false);
                }
            } else {
                // With a preset id, only the schedule whose scheduleId matches it is checked.
                if (curScheduleId == scheduleModel.scheduleId) {
                    picker.setChecked(true);
                } else {
                    picker.setChecked(false);
                }
            }
        }
    }

    private void enroll() {
        // The loading view is hosted in this dialog's child fragment manager.
        loadingHelper.show(getChildFragmentManager());
        Map<String, String> params = BizCommonFieldMap.buildCommonFieldMap();
        params.put("scheduleId", scheduleId);
        // The start date is sent as epoch milliseconds in decimal text.
        params.put("startDate", String.valueOf(startDate));
        BizRequest.getInstance().scheduleEnroll(params, new RequestListener<BaseModel<EnrollModel>>() {
            @Override
            public void onResponse(BaseModel<EnrollModel> response) {
                loadingHelper.dismiss();

                // When the whole response is unusable, only the loading view is dismissed and no
                // message is shown.
                if (ObjectHelper.isIllegal(response)) {
                    return;
                }

                String alertTip = response.getHint();
                // Nothing beyond dismissing the loading view happens if the response reports
                // itself illegal or carries no data.
                if (!response.isIllegal() && !ObjectHelper.isIllegal(response.data)) {
                    int state = response.data.state;
                    if (state == EnrollModel.STATE_ORDERED_SUCCESS) {
                        String orderId = response.data.orderId;
                        HashMap<String, String> map = new HashMap<>();
                        map.put("orderId", orderId); // 订单号
                        map.put("scheduleName", curScheduleModel.scheduleName); // 主题
                        map.put("coachName", coachName); // 老师姓名
                        map.put("startDate", String.valueOf(startDate)); // 开始时间
                        // The fee arrives in hundredths and is divided by 100 as a float, so 12900
                        // becomes "129.0".
                        map.put("totalFee", String.valueOf(response.data.totalFee / 100f)); // 总费用（元）
                        if (!TextUtils.isEmpty(alertTip)) {
                            map.put("alert_tip", alertTip);
                        }
                        // Passes the selected HB credit number, or -1 when no credit entries are
                        // shown.
                        PayActivity.start(getContext(), map, curScheduleModel,
                                rvAdapter != null ? rvAdapter.getSelectHBCreditNum() : -1);
                    } else if (state == EnrollModel.STATE_BUY_SUCCESS) {
                        String orderId = response.data.orderId;
                        if (!TextUtils.isEmpty(orderId) && getActivity() != null) {
                            // The order id is stored as a long, so it must be numeric text.
                            SPManager.getInstance().putLong(getActivity(), "lastestOrderId", Long.parseLong(orderId));
                        }

                        EventBusEvents.PaySuccessEvent event = new EventBusEvents.PaySuccessEvent();
                        event.coachName = coachName;
                        event.alertTip = alertTip;
                        event.enrollPopupModel = response.data.enrollPopup;
                        // Subscribers receive the coach name, hint text and popup model before the
                        // app switches to MainActivity.
                        EventBusManager.post(event);

                        if (getActivity() != null) {
                            MainActivity.start(getContext(), MainActivity.class);

                            // Closes the activity that hosts this dialog once MainActivity has
                            // been started.
                            getActivity().finish();
                        }
                    } else {
                        // Any other enroll state shows only the server's hint.
                        ToastManager.show(getContext(), alertTip);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // A failed request just removes the loading view, with no message.
                loadingHelper.dismiss();
            }
        });
    }

    public void setScheduleListModel(List<ScheduleModel> scheduleListModel) {
        this.scheduleListModel = scheduleListModel;
    }

    public void setCoachName(String coachName) {
        this.coachName = coachName;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Fills every field before show(), so initView sees them when it builds the content; the
     * dialog is tagged with its class name.
     */
    public static void display(FragmentManager manager, List<ScheduleModel> scheduleListModels,
                               String coachName, int state, int curScheduleId, int serviceCardType) {
        ApplyDialog dialog = new ApplyDialog();
        dialog.setScheduleListModel(scheduleListModels);
        dialog.setCoachName(coachName);
        dialog.setState(state);
        dialog.setCurScheduleId(curScheduleId);
        dialog.setServiceCardType(serviceCardType);
        dialog.show(manager, ApplyDialog.class.getSimpleName());
    }

    private void setCurScheduleId(int curScheduleId) {
        this.curScheduleId = curScheduleId;
    }

    public void setServiceCardType(int serviceCardType) {
        this.serviceCardType = serviceCardType;
    }
}
