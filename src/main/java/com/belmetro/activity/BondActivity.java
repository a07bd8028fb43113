/*
 * Lets the user pick one of two band models to bond and then opens BondResultActivity with the
 * model in the "type" extra ("SM07" or "SM07B"). Before that, init clears the static BLE state in
 * CmdKeyValue, turns off the message, anti-lost and long-sit reminders, deletes the account's
 * stored clocks and stops BlueToothService. If the application already reports a bonded band, the
 * choice only shows a toast. The back button, the gotoMain text and the system back key all return
 * to MainActivity. A HomeKeyEventReceiver is registered in initUI and unregistered in onDestroy,
 * and gotoActivity records this screen as the current one.
 */
package com.belmetro.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belmetro.BaseActivity;
import com.belmetro.HomeKeyEventReceiver;
import com.belmetro.HomeKeyListener;
import com.belmetro.MyApplication;
import com.belmetro.ble.BlueToothService;
import com.belmetro.ble.CmdKeyValue;
import com.belmetro.db.SmaDao;
import com.belmetro.healthtracker.R;

public class BondActivity extends BaseActivity implements View.OnClickListener, HomeKeyListener {
    private ImageButton back_btn;
    private TextView gotoMain;
    private RelativeLayout shouhuan;
    private RelativeLayout shouhuan_b;
    private MyApplication application;
    private String userAccount;
    HomeKeyEventReceiver homeKeyListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bonding_layout);
        application = (MyApplication) getApplication();
        userAccount = application.getAccount();
        initUI();
        showBLEDialog();
    }

    private void initUI() {
        shouhuan = (RelativeLayout) findViewById(R.id.shouhuan);
        shouhuan.setOnClickListener(this);
        shouhuan_b = (RelativeLayout) findViewById(R.id.shouhuan_b);
        shouhuan_b.setOnClickListener(this);
        back_btn = (ImageButton) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(this);
        gotoMain = (TextView) findViewById(R.id.gotoMain);
        gotoMain.setOnClickListener(this);
        // ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when the home or recent-apps key closes system
        // dialogs; this registration must be matched by the unregisterReceiver in onDestroy.
        homeKeyListener = new HomeKeyEventReceiver(this);
        registerReceiver(homeKeyListener, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    @Override
    public void onClick(View v) {
        // The intent is built on every click but only started for the two band choices, each of
        // which adds its own type extra.
        Intent ask_Intent = new Intent(this, BondResultActivity.class);
        switch (v.getId()) {

            case R.id.back_btn:
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
            case R.id.shouhuan:
                // Only an unbonded state goes on to reset and start bonding; otherwise a toast is
                // shown and nothing else changes.
                if (application.getBonded()) {
                    Toast.makeText(this, getResources().getString(R.string.has_bond), 50).show();
                } else {
                    init();
                    ask_Intent.putExtra("type", "SM07");
                    startActivity(ask_Intent);
                }
                break;
            case R.id.shouhuan_b:
                if (application.getBonded()) {
                    Toast.makeText(this, getResources().getString(R.string.has_bond), 50).show();
                } else {
                    init();
                    ask_Intent.putExtra("type", "SM07B");
                    startActivity(ask_Intent);
                }
                break;
            case R.id.gotoMain:
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(homeKeyListener);
        // Clears the current-activity name that gotoActivity set.
        application.editCurActivity("");
    }

    @Override
    public void gotoActivity(boolean isTop) {
        application.editCurActivity(BondActivity.class.getName());
    }

    /**
     * State is reset in this order: BLE flags first, then reminders and clocks, and finally the
     * Bluetooth service is stopped. BondResultActivity then starts the service again with the
     * chosen type.
     */
    public void init() {
        CmdKeyValue.BLE.MacAddress = null;
        CmdKeyValue.BLE.isRun = false;
        CmdKeyValue.BLE.firstBonded = true;
        CmdKeyValue.BLE.bondNoResult = false;
        initNoticSetting();
        stopService(new Intent(this, BlueToothService.class));
    }

    // 初始化提醒设置
    public void initNoticSetting() {
        application.editMsgNotic(false);
        application.editLost_notice(false);
        application.editLongSitEnable(false);
        SmaDao dao = new SmaDao(this);
        // All clocks for the account are deleted, so alarms from a previous band do not carry
        // over.
        dao.delAllClocks(userAccount);
    }

    private void showBLEDialog() {
        // On a device without Bluetooth the adapter is null and no prompt is shown; an adapter
        // that is already enabled is also left alone.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Ensures Bluetooth is available on the device and it is enabled. If not,
        // displays a dialog requesting user permission to enable Bluetooth.
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // The request is started without asking for a result, so a refusal by the user is not
            // seen here.
            startActivity(enableIntent);
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen; MainActivity is then started so back always lands there.
        super.onBackPressed();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
