/*
 * Shows the about-us screen. The back button closes it, and the customer-service text opens a chat
 * conversation through the QQAuth and WPA classes; a nonzero result from that call is shown in a
 * long toast.
 */
package com.belmetro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.belmetro.BaseActivity;
import com.belmetro.healthtracker.R;
import com.tencent.connect.auth.QQAuth;
import com.tencent.open.wpa.WPA;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton backBtn;// 返回
    private TextView contactCustomerService;// 联系客服

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us_layout);
        findViewById();
    }

    /**
     * This no-argument method only overloads the platform findViewById(int), so the lookups inside
     * still reach the platform method. It must run after setContentView, or the views are null.
     */
    private void findViewById() {
        backBtn = (ImageButton) this.findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
        contactCustomerService = (TextView) this.findViewById(R.id.contact_customer_service);
        contactCustomerService.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.contact_customer_service:
                QQAuth mqqAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", this);
                WPA mWPA = new WPA(this, mqqAuth.getQQToken());
                String ESQ = "YOUR_SERVICE_QQ";
                int ret = mWPA.startWPAConversation(this, ESQ, null);
                // startWPAConversation returns 0 on success; any other code is appended to the
                // error text so the user sees it.
                if (ret != 0) {
                    Toast.makeText(getApplicationContext(), getString(R.string.contact_service_error) + "~. error:" + ret, Toast.LENGTH_LONG)
                            .show();
                }
                break;
        }
    }
}
