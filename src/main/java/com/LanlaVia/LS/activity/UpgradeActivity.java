package com.LanlaVia.LS.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.LanlaVia.LS.R;
import com.LanlaVia.LS.entity.response.UpdateEntity;

/**
 * 升级提示：显示服务器上的新版本号，按钮关闭本页。
 * 由在线登录后的版本检查打开，extras：updateType（0全量，1外层升级，2h5），UpdateEntity。
 */
public class UpgradeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);
        int updateType = getIntent().getIntExtra("updateType", 0);
        UpdateEntity updateEntity = (UpdateEntity) getIntent().getSerializableExtra("UpdateEntity");
        String version = updateEntity == null || updateEntity.getUpgrade() == null ? "" : updateEntity.getUpgrade().getVersion();
        ((TextView) findViewById(R.id.upgrade_version)).setText("发现新版本 " + version + (updateType == 2 ? "（h5）" : ""));
        findViewById(R.id.upgrade_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
