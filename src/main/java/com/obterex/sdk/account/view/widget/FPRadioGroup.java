/*
 * Lays out a list of binding choices as FPRadioButton rows in a two-column grid inside a
 * RelativeLayout and keeps one of them selected. It is not a View itself: callers attach the
 * container returned by getView, feed rows through addData, and read the chosen BindInfo with
 * getSelectButtonData. Each row's select callback records that row's data and then clears every
 * other row by comparing generated view ids.
 */
package com.obterex.sdk.account.view.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.bean.FPUser;

import java.util.ArrayList;
import java.util.List;

public class FPRadioGroup{

    private Context context;

    //对应关系
    private FPUser.BindInfo selectData;

    private FunSizeAdapter funSizeAdapter;
    private RelativeLayout  relativeLayout;
    private ArrayList<FPRadioButton> buttonList;

    public FPRadioGroup(Context context, FunSizeAdapter funSizeAdapter) {
        this.context = context;
        this.funSizeAdapter = funSizeAdapter;
        relativeLayout  = new RelativeLayout(context);
        ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeLayout.setLayoutParams(layoutParams);

        selectData = null;
    }
    public RelativeLayout getView(){
        return relativeLayout;
    }
    /*
    * 绑定控件
    *
    * */
    public void addData(List<FPUser.BindInfo> data){
        FunLog.d("{0} >> FPRadioGroup::addData > data: {1}", "ObteRexID", data);
        // 1. add to Layout
        buttonList = new ArrayList<>();


        // Placement by index i: when i is greater than 1 the row goes below the button two back,
        // and when i is odd it goes to the end of the one before. With five items, 0 and 1 form
        // the first row, 3 sits below 1 and after 2, and 4 sits alone below 2.
        for (int i = 0; i < data.size(); i++){
            FPRadioButton radioButton = new FPRadioButton(context, funSizeAdapter,data.get(i));
            relativeLayout.addView(radioButton);
            // These are the same params object the button already carries, so rules added after
            // addView still apply when the container lays out.
            RelativeLayout.LayoutParams RBParams = radioButton.getRBParams();
            //设置监听
            setOnSelectListener(radioButton);
            if(RBParams != null){
                int generateViewId = FunResUtil.generateViewId();
                buttonList.add(radioButton);
                radioButton.setId(generateViewId);
                // A lone item is centered in the container instead of staying in the top-start
                // corner.
                if (data.size() == 1){
                    oneRule(radioButton);
                }
                // The first item starts selected, so getSelectButtonData returns it until the user
                // picks another. With an empty list nothing is selected and null is returned.
                if (i == 0){
                    selectData = data.get(i);
                    radioButton.setSelect(true);
                }
                if (i > 1){
                    // Index i - 2 in buttonList matches data index i - 2 because every button is
                    // appended; getRBParams never returns null.
                    RBParams.addRule(RelativeLayout.BELOW, buttonList.get(i - 2).getId());
                    RBParams.setMargins(0,funSizeAdapter.realSize(15),0,0);
                }

                if (i % 2 == 1){
                    RBParams.addRule(RelativeLayout.END_OF,buttonList.get(i - 1).getId());
                    RBParams.setMarginStart(funSizeAdapter.realSize(20));
                }

            }
        }

    }

    /**
     * 使得单个adapter 居中处理
     * @param radioButton   radioButton
     */
    private void oneRule(FPRadioButton radioButton){
        RelativeLayout.LayoutParams RBParams = radioButton.getRBParams();
        if(RBParams != null){
            RBParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
    }

    private void upDateUI(FPRadioButton rbButton){
        if(buttonList != null && !buttonList.isEmpty()){
            for (FPRadioButton  buttonItem: buttonList){
                // Ids come from generateViewId, so this comparison singles out the tapped row.
                // setSelect(false) does not call back, so this loop cannot re-enter itself.
                if (rbButton.getId() != buttonItem.getId()){
                    buttonItem.setSelect(false);
                }
            }
        }
    }
    private void setOnSelectListener(FPRadioButton fpRadioButton){
        fpRadioButton.setOnSelectListener(new FPRadioButton.OnSelectListener() {
            @Override
            public void onSelect(Boolean isSelect, FPUser.BindInfo  bindInfo) {
                selectData = bindInfo;
                upDateUI(fpRadioButton);
            }
        });
    }
    /**
     * 获取选择的数据
     */
    public FPUser.BindInfo  getSelectButtonData(){
        return selectData;
    }
}
