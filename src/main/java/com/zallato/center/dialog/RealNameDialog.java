/*
 * Collects a real name and an ID number and checks both locally. It then submits them through
 * LoginTask.verifyUID, with the uid taken from Consts.CUR_UID and the flag dobind. Back presses
 * and outside taps are turned off, so the dialog cannot be cancelled. The dialog passes itself to
 * the LoginTask together with the listener.
 */
package com.zallato.center.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zallato.center.Consts;
import com.zallato.center.listener.LoginListener;
import com.zallato.center.task.LoginTask;
import com.zallato.center.utils.IdcardNoValidateUtil;
import com.zallato.center.utils.ResourceUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 实名制
 */
public class RealNameDialog extends BaseDialog {

    /**
     * Not used here directly. It is handed to the LoginTask that handles the bind result.
     */
    private LoginListener listener ;

    public RealNameDialog(@NonNull Context context, LoginListener lis) {
        super(context);
        listener = lis;
        setContentView(ResourceUtils.getLayoutId(mContext, "pj_id_verify"));
        initView();
        // Together with the next line, the only way to close the dialog is through code that calls
        // dismiss.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    private void initView() {
        // Declared final so the anonymous click listener below can read them.
        final EditText et_id = (EditText) findViewById(ResourceUtils.getId(mContext, "ssc_et_id_num"));
        final EditText et_name = (EditText) findViewById(ResourceUtils.getId(mContext, "ssc_et_name"));
        View btn_verify = findViewById(ResourceUtils.getId(mContext, "ssc_btn_id_bind"));

        btn_verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = et_name.getText().toString().trim();
                String num = et_id.getText().toString().trim();

                //中文名，包含·的特殊符号
                Pattern p = Pattern.compile("^[\u4e00-\u9fa5.\u00b7\u36c3\u4dae]{0,}$");
                if(TextUtils.isEmpty(name) || !p.matcher(name).matches()){
                    Toast.makeText(mContext,ResourceUtils.getStringById(mContext,"ssc_real_name_hint"),Toast.LENGTH_SHORT).show();
                    return;
                }
                // The ID must pass is18ByteIdCardComplex. A failed or empty input shows the hint
                // string and does not send a request.
                if(TextUtils.isEmpty(num) || !IdcardNoValidateUtil.is18ByteIdCardComplex(num)){
                    Toast.makeText(mContext, ResourceUtils.getStringById(mContext, "ssc_id_card_hint"), Toast.LENGTH_SHORT).show();
                    return ;
                }

                 Map<String, String> params = new HashMap<>();
                params.put("name",name) ;
                params.put("cardNo",num) ;
                params.put("uid",Consts.CUR_UID) ;
                params.put("flag","dobind") ;
                // The last constructor argument is 0, and this path calls verifyUID rather than
                // start.
                LoginTask task = new LoginTask(mContext, "https://uc.gamecenter.example/idcard/bind.do",params,listener,RealNameDialog.this,0);
                task.verifyUID();
            }
        });
    }
}
