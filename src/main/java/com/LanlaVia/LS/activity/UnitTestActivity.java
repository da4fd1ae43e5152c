/*
 * Manual test screen for two features. When isConnected is false, the connect button checks the
 * typed IP and port. It then opens a NetPrinter socket on a pooled worker thread and prints a
 * fixed sample order receipt ending in a QR code, a feed and a cut. When the flag is true, the
 * button only resets its text and hides the print button. The select button looks a commodity up
 * by the typed code through a JSBridge created in onCreate and writes the result to the log.
 */
package com.LanlaVia.LS.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.LanlaVia.LS.R;
import com.LanlaVia.LS.entity.response.PrinterConfigEntity;
import com.LanlaVia.LS.enums.PrinterTypeEnum;
import com.LanlaVia.LS.jsBridge.JSBridge;
import com.LanlaVia.LS.util.NetPrinter;
import com.example.mylibrary.activity.BaseActivity;
import com.example.mylibrary.thread.ThreadPoolExeManager;
import com.example.mylibrary.utils.L;
import com.example.mylibrary.utils.SToastUtil;
import com.example.mylibrary.utils.StringUtil;

import java.io.IOException;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_unit_test)
public class UnitTestActivity extends BaseActivity {

    private String TAG = getClass().getSimpleName();

    @ViewInject(R.id.et_ipAddress)
    private EditText ipAddress;
    @ViewInject(R.id.et_ipPort)
    private EditText ipPort;
    @ViewInject(R.id.btn_connect)
    private Button connect;
    @ViewInject(R.id.btn_print)
    private Button print;
    @ViewInject(R.id.commnuityId_TV)
    private EditText commnuityId_TV;
    @ViewInject(R.id.select_BT)
    private Button select_BT;

    @ViewInject(R.id.Keycode_TV)
    private EditText Keycode_TV;

    boolean isConnected;
    JSBridge jsBridge;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a field so that the select button reuses one bridge instance for every lookup.
        jsBridge = new JSBridge<>(this, null);

    }

    /**
     * With no type given, the annotation binds these ids as click handlers; every id is dispatched
     * by the switch below.
     */
    @Event(value = {R.id.btn_connect, R.id.btn_print, R.id.select_BT, R.id.selectKeycode_BT})
    private void onclick(View v) {
        switch (v.getId()) {
            case R.id.btn_connect://连接、断开
                // Only UI state is reset here; no printer object is kept between clicks, since
                // each print job opens and closes its own connection.
                if (isConnected) {
                    connect.setText("连接");
                    print.setVisibility(View.GONE);
                    isConnected = false;
                } else {
                    String ip = ipAddress.getText().toString().trim();
                    String port = ipPort.getText().toString().trim();
                    // Empty input stops with a toast before any thread or socket work starts; both
                    // values are trimmed first, so whitespace-only input counts as empty.
                    if (StringUtil.isEmpty(ip)) {
                        SToastUtil.toast(this, "请填写ip地址");
                        return;
                    }
                    if (StringUtil.isEmpty(port)) {
                        SToastUtil.toast(this, "请填写端口号");
                        return;
                    }
                    PrinterConfigEntity printerConfigEntity = new PrinterConfigEntity();
                    printerConfigEntity.setDeviceId(ip);
                    printerConfigEntity.setIntBaud(port);
                    printerConfigEntity.setPrinterType(PrinterTypeEnum.ETHERNET.toString());


                    // Socket I/O runs on the pool because Android rejects network calls on the
                    // main thread; ip and port are captured by the anonymous Runnable.
                    ThreadPoolExeManager.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            NetPrinter pos = null;
                            try {
                                // The port text must be a decimal integer: parseInt throws
                                // NumberFormatException otherwise, which is not an IOException and
                                // so is not handled by the catch below.
                                pos = new NetPrinter(ip, Integer.parseInt(port), "GBK");
                                // Initialization is sent before any formatting or text command.
                                pos.initPos();

                                // 加粗
                                pos.bold(true);
                                pos.printTabSpace(2);
                                pos.printWordSpace(1);
                                // 打印文字名称
                                pos.printText("**测试店铺");
                                pos.printLocation(0); // 左对齐
                                pos.printTextNewLine("----------------------------------------------");
                                // 关闭加粗
                                pos.bold(false);

                                // 订单号码
                                pos.printTextNewLine("订 单 号：1005199");
                                // 用户名
                                pos.printTextNewLine("用 户 名：13800000000");
                                // 桌号
                                pos.printTextNewLine("桌    号：3号桌");
                                // 订单状态
                                pos.printTextNewLine("订单状态：订单已确认");
                                // 订单日期
                                pos.printTextNewLine("订单日期：2016/2/19 12:34:53");
                                // 付款人
                                pos.printTextNewLine("付 款 人：线下支付（服务员：张三）");
                                // 服务员 编码
                                pos.printTextNewLine("服 务 员：1001");
                                // 订单备注
                                pos.printTextNewLine("订单备注：不要辣，少盐");

                                pos.printLine(2);

                                // Column header row of four labels, laid out by the positioning
                                // and spacing calls between them.
                                pos.printText("品项");
                                pos.printLocation(20, 1);
                                pos.printText("单价");
                                pos.printLocation(99, 1);
                                pos.printWordSpace(1);
                                pos.printText("数量");
                                pos.printWordSpace(3);
                                pos.printText("小计");
                                pos.printTextNewLine("----------------------------------------------");
                                pos.printTextNewLine("----------------------------------------------");
                                pos.printLocation(1);
                                pos.printLine(2);
                                pos.qrCode("http://demo-shop.example/receipt");

                                // Feed and cut are sent before the socket is closed, so the
                                // connection is released only after the whole receipt has been
                                // written.
                                pos.feedAndCut();

                                pos.closeIOAndSocket();
                            } catch (IOException e) {
                                e.printStackTrace();
                                // pos stays null when the constructor itself failed, so there is
                                // nothing to close; a second IOException while closing is ignored
                                // because the job is already abandoned.
                                if (pos != null) {
                                    try {
                                        pos.closeIOAndSocket();
                                    } catch (IOException ignored) {
                                    }
                                }
                            }
                        }
                    });
                }
                break;

            case R.id.selectKeycode_BT: {
                Keycode_TV.getText().toString().trim();
                break;
            }
            case R.id.select_BT: {
                // The trimmed code is passed straight to the bridge; the result is only logged,
                // not shown on screen.
                String id = commnuityId_TV.getText().toString().trim();
                String result = jsBridge.getCommodityBySPUCode(id);
                L.i(TAG, "id为" + id + "的商品数据：" + result);
                break;
            }
        }
    }

}
