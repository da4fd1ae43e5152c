/*
 * Runs a one-shot hardware self-check. Pressing the check button walks the fixed hardList names
 * and maps each one to a HardwareEnum constant. For each component it asks a file helper about one
 * fixed device or sysfs path, and shows the results as HardwareStatus rows. The activity's list is
 * the same object the adapter was built with, so each check clears and refills it in place before
 * handing it back to the adapter.
 */
package com.LanlaVia.LS.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.LanlaVia.LS.R;
import com.LanlaVia.LS.enums.HardwareEnum;
import com.LanlaVia.LS.util.ExceptionUtils;
import com.example.mylibrary.activity.BaseActivity;
import com.example.mylibrary.utils.FileUtil;
import com.example.mylibrary.utils.StringUtil;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_hardware_check)
public class HardwareCheckActivity extends BaseActivity {

    @ViewInject(R.id.listView)
    ListView listView;
    @ViewInject(R.id.checkButton)
    Button checkButton;
    private MyListviewAdapter adapter;
    /**
     * Backing rows for the adapter; created in onCreate and reused by every check.
     */
    private ArrayList<HardwareStatus> list;

    /**
     * Each entry must spell an existing HardwareEnum constant exactly, because the check converts
     * it with valueOf, which throws IllegalArgumentException on any other name.
     */
    private String[] hardList = {
        "触摸屏",
        "WIFI蓝牙",
        "网卡",
        "声卡",
        "摄像头",
        "四G模块",
        "重力感应",
        "RTC", };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the adapter so that the adapter and this activity share one list
        // instance.
        list = new ArrayList<>();
        adapter = new MyListviewAdapter(this, list);
        listView.setAdapter(adapter);
    }

    @Event(value = R.id.checkButton, type = View.OnClickListener.class)
    private void onclick(View view) {
        switch (view.getId()) {
            case R.id.checkButton:
                // Cleared first so that pressing the button again replaces the previous results
                // instead of appending a second set of rows.
                list.clear();

                for (String hardware : hardList) {
                    if (StringUtil.isEmpty(hardware)) continue;
                    // Each case adds one row named after the component; its status is the boolean
                    // the helper returns for that component's path, e.g. RTC is judged from
                    // /sys/class/rtc/rtc0/time.
                    switch (HardwareEnum.valueOf(hardware)) {
                        case 触摸屏:
                            list.add(new HardwareStatus("触摸屏", ExceptionUtils.fileIsExist("/sys/class/ilitek_file/status")));
                            break;
                        case WIFI蓝牙://检测 wifi mac 地址是否存在
                            list.add(new HardwareStatus("WIFI蓝牙", FileUtil.isExist("/sys/class/net/wlan0/address")));
                            break;
                        case 网卡:
                            list.add(new HardwareStatus("网卡", FileUtil.isExist("/sys/class/net/eth0/address")));
                            break;
                        case 声卡:
                            list.add(new HardwareStatus("声卡", FileUtil.isExist("/proc/asound/card0/id")));
                            break;
                        case 摄像头:
                            list.add(new HardwareStatus("摄像头", ExceptionUtils.fileIsExist("/sys/class/ov5648/status")));
                            break;
                        case 四G模块:
                            list.add(new HardwareStatus("四G模块", FileUtil.isExist("/dev/ttyUSB0")));
                            break;
                        case 重力感应:
                            list.add(new HardwareStatus("重力感应", FileUtil.isExist("/sys/class/gsensor/gsensor")));
                            break;
                        case RTC:
                            list.add(new HardwareStatus("RTC", FileUtil.isExist("/sys/class/rtc/rtc0/time")));
                            break;
                    }
                }

                // Hands the refilled list to the adapter after all eight hardList entries have
                // been checked.
                adapter.setList(list);
                break;
        }
    }


}
