/*
 * Singleton that keeps the merchant's AI configuration, an on/off flag, a sample-training flag and
 * a recognition crop area, and connects them to OsaiManager. init passes the activation code to
 * OsaiManager only when the configured entity is Osai and enabled. The private aiCallback turns
 * the engine's init status into the open flag and reports to the pending ActivateCallback once,
 * then clears it. setOpen and setStudy mirror their flags into the entity as "1"/"0", which
 * saveAiInfo persists. unInit releases the engine and drops the configuration and the area.
 */
package com.LanlaVia.LS.manager;

import android.content.Context;

import com.LanlaVia.LS.entity.request.CameraAreaInfoBean;
import com.LanlaVia.LS.entity.response.AiChannelEntity;
import com.LanlaVia.LS.util.DBUtils;
import com.example.mylibrary.utils.L;
import com.ixletro.ai.ai.Callback;
import com.ixletro.ai.ai.osai.OsaiManager;

import org.xutils.ex.DbException;

public class AIService {
    private String TAG = getClass().getSimpleName();
    private boolean open = false; //AI功能可用状态
    private boolean study = false;//是否开启样本训练
    private AiChannelEntity aiInfo;//商户配置的AI服务
    private CameraAreaInfoBean area;//识别区域

    public boolean isOpen() {
        return open;
    }

    /**
     * The entity is updated only while one is set, so after unInit a flag change is lost until
     * setAiInfo is called again.
     */
    public void setOpen(boolean open) {
        this.open = open;
        if (aiInfo!=null){
            aiInfo.setOpen(open?"1":"0");
        }
    }
    public void setStudy(boolean study) {
        this.study = study;
        if (aiInfo!=null){
            aiInfo.setStudy(study?"1":"0");
        }

    }

    public boolean isStudy() {
        return study;
    }

    public AiChannelEntity getAiInfo() {
        return aiInfo;
    }

    public void setAiInfo(AiChannelEntity aiInfo) {
        this.aiInfo = aiInfo;
    }

    /**
     * Writes the entity with its current "1"/"0" flags; a database failure is only printed, and
     * nothing is written when no entity is set.
     */
    public void saveAiInfo(){
        if (aiInfo!=null){
            try {
                DBUtils.getInstance().creatDBManger().saveOrUpdate(aiInfo);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }


    private Callback aiCallback = new Callback() {
        @Override
        public void onInit(int status, String desc) {
            // Status 1 opens the feature; 2 to 5 and -1 close it. Any other status changes nothing
            // and leaves the pending callback waiting for a later report.
            switch (status){
                case 1://激活成功
                    setOpen(true);
                    if (activateCallback!=null){
                        activateCallback.result(open,desc);
                        activateCallback=null;
                    }
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                case -1:
                    setOpen(false);
                    if (activateCallback!=null){
                        activateCallback.result(open,desc);
                        activateCallback=null;
                    }
                    break;
                default:
                    break;
            }

        }
    };


    private ActivateCallback activateCallback;

    public interface ActivateCallback{
        void result(boolean result,String msg);
    }
    private static class SingleHolder{
        private static AIService instance = new AIService();
    }

    private AIService() {

    }

    public static AIService getInstance() {
        return SingleHolder.instance;
    }

    /**
     * 初始化AI
     */
    public void init(Context context,ActivateCallback callback) {
        // The callback is stored before the checks so the immediate failure branch and the later
        // aiCallback report through the same field. A second init before the first reports
        // replaces the earlier callback, which then never hears back.
        activateCallback = callback;
        L.i(TAG,"初始化AI");
        if (aiInfo != null && aiInfo.isOsai() && aiInfo.enable()) {
            OsaiManager.getInstance().init(context,aiInfo.getAiactivationcode(), aiCallback);
        } else {
            if (activateCallback!=null){
                activateCallback.result(false,"商户未配置AI");
                activateCallback=null;
            }
        }
    }

    /**
     * 释放AI
     */
    public void unInit() {
        OsaiManager.getInstance().unInit();
        aiInfo = null;
        area = null;
    }

    public CameraAreaInfoBean getArea() {
        return area;
    }

    public void setArea(CameraAreaInfoBean area) {
        this.area = area;
        if (area != null) {
            // The crop size is computed from the two corners. For example, corners (100,50) and
            // (400,250) give a 300x200 crop at offset (100,50). A null area is stored, but the
            // engine's crop is left as it was.
            OsaiManager.getInstance().setCropArea(area.getRightBottomX() - area.getLeftTopX(), area.getRightBottomY() - area.getLeftTopY(), area.getLeftTopX(), area.getLeftTopY());
        }
    }

}
