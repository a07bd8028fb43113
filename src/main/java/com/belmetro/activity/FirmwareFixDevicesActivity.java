/*
 * Scans for Bluetooth LE devices advertising the name "DfuTarg" and lists them; a tap starts a DFU
 * firmware upload to the chosen device through DFUService. Which bundled zip image is sent depends
 * on whether the "name" extra equals the coach_fix string. Scanning starts in onCreate and stops
 * in onDestroy, which also unregisters the progress listener registered in onCreate. That listener
 * drives MyProgressDialog and closes the screen once an upload completes.
 */
package com.belmetro.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bestmafen.utils.L;
import com.belmetro.healthtracker.R;
import com.belmetro.upgrade.ble.service.DFUService;
import com.belmetro.upgrade.ble.utils.DfuProgressListener;
import com.belmetro.upgrade.ble.utils.DfuProgressListenerAdapter;
import com.belmetro.upgrade.ble.utils.DfuServiceInitiator;
import com.belmetro.upgrade.ble.utils.DfuServiceListenerHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 固件升级修复-ota
 */
public class FirmwareFixDevicesActivity extends Activity {
    private MyAdapter mAdapter;
    /**
     * Tracks whether a scan is running so startScan ignores repeated requests.
     */
    private boolean isScan = false;
    /**
     * Created once and reused, so stopLeScan receives the same instance that startLeScan was
     * given.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback;
    private MyProgressDialog myProgressDialog;
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firmware_fix_devices);
        name = getIntent().getStringExtra("name");
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView lv = (ListView) findViewById(R.id.lv);
        lv.setAdapter(mAdapter = new MyAdapter());
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BluetoothDevice device = (BluetoothDevice) mAdapter.getItem(position);
                // The target is addressed by its MAC address, and the bond with it is kept after
                // the update.
                DfuServiceInitiator starter = new DfuServiceInitiator(device.getAddress())
                        .setDeviceName(device.getName())
                        .setKeepBond(true);
                if (TextUtils.equals(name, getString(R.string.coach_fix))) {
                    starter.setZip(R.raw.asma07_v122);
                } else {
                    starter.setZip(R.raw.asma07b_v122);
                }
                starter.start(FirmwareFixDevicesActivity.this, DFUService.class);
                // The dialog opens right after the service start request; percentages arrive later
                // through mDfuProgressListener.
                myProgressDialog.initDialog();
            }
        });
        myProgressDialog = new MyProgressDialog(this);

        startScan(true);

        DfuServiceListenerHelper.registerProgressListener(this, mDfuProgressListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        startScan(false);
        DfuServiceListenerHelper.unregisterProgressListener(this, mDfuProgressListener);
    }

    private void startScan(boolean start) {
        // A request for the state already in effect does nothing, so the stop in onDestroy is
        // harmless when no scan is running.
        if (isScan == start) {
            return;
        }

        isScan = start;
        if (start) {
            if (mLeScanCallback == null) {
                mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
                    @Override
                    public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                        // Only devices advertising exactly this name are added to the list.
                        if (TextUtils.equals("DfuTarg", device.getName())) {
                            // The scan callback can arrive off the main thread, so the list change
                            // is posted to the UI thread, where the ListView reads the list.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mAdapter.addDevice(device);
                                }
                            });
                        }
                    }
                };
            }
            // Each new scan starts from an empty list.
            mAdapter.clear();
            BluetoothAdapter.getDefaultAdapter().startLeScan(mLeScanCallback);
        } else {
            BluetoothAdapter.getDefaultAdapter().stopLeScan(mLeScanCallback);
        }
    }

    /**
     * Receives DFU events once registered in onCreate; the percent value goes straight to the
     * dialog.
     */
    private final DfuProgressListener mDfuProgressListener = new DfuProgressListenerAdapter() {
        @Override
        public void onProgressChanged(final String deviceAddress, final int percent, final float speed,
                                      final float avgSpeed, final int currentPart, final int partsTotal) {
            if (myProgressDialog != null)
                myProgressDialog.setProgress(percent);
        }

        @Override
        public void onDfuCompleted(String deviceAddress) {
            // 延迟200ms后关闭进度框
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (myProgressDialog != null)
                        myProgressDialog.colseDialog();
                    // Only completion finishes the activity; abort and error just close the
                    // dialog, so another device can be picked.
                    finish();
                }
            }, 200);
        }

        @Override
        public void onDfuAborted(String deviceAddress) {
            // 延迟200ms后关闭进度框
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (myProgressDialog != null)
                        myProgressDialog.colseDialog();
                }
            }, 200);
        }

        @Override
        public void onError(String deviceAddress, int error, int errorType, final String message) {
            L.e("ble ota>>>>onError msg = " + message);
            // 延迟200ms后关闭进度框
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (myProgressDialog != null)
                        myProgressDialog.colseDialog();
                }
            }, 200);

        }
    };

    /**
     * Holds the scanned devices in discovery order; each row shows a device's name and address.
     */
    class MyAdapter extends BaseAdapter {
        private List<BluetoothDevice> mList = new ArrayList<>();

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BluetoothDevice device = mList.get(position);

            ViewHolder vh = null;
            // New rows are inflated with a ViewHolder that tags itself onto the view; recycled
            // rows get the holder back from that tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device, parent, false);
                vh = new ViewHolder(convertView);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            vh.tv_name.setText(device.getName());
            vh.tv_address.setText(device.getAddress());
            return convertView;
        }

        public void addDevice(BluetoothDevice device) {
            // contains relies on BluetoothDevice equality, which compares addresses, so repeated
            // scan results for one device add a single row.
            if (!mList.contains(device)) {
                mList.add(device);
                notifyDataSetChanged();
            }
        }

        public void clear() {
            mList.clear();
            notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler uses the position through getItem instead.
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public int getCount() {
            return mList.size();
        }
    }

    class ViewHolder {
        TextView tv_name;
        TextView tv_address;

        public ViewHolder(View itemView) {
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_address = (TextView) itemView.findViewById(R.id.tv_address);
            // Stored as the view's tag so getView can fetch the holder from a recycled row.
            itemView.setTag(this);
        }
    }
}
