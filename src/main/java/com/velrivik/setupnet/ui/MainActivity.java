/*
 * Binds a device to a family: the user types its uid and the family id comes from the launching
 * intent's "familyId" extra; the result is reported in a toast.
 */
package com.velrivik.setupnet.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import com.google.gson.JsonObject;
import com.velrivik.base.utils.SingleToast;
import com.velrivik.lib.httplib.http.IHttpBaseTask;
import com.velrivik.tsmart.interfaces.HttpFormatCallback;
import com.velrivik.tsmart.interfaces.TSmartApi;
import com.velrivik.tsmart.setupnet.R;

public class MainActivity extends AppCompatActivity {

    AppCompatEditText et_uid;

    Button btn_bind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.net_activity_main);
        et_uid = findViewById(R.id.et_uid);
        btn_bind = findViewById(R.id.btn_bind);
        btn_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uid = et_uid.getText().toString();
                // Empty input shows a prompt toast and sends no request.
                if (TextUtils.isEmpty(uid)) {
                    SingleToast.show(MainActivity.this, "请输入设备uid");
                } else {
                    // Arguments go through as written: the family id extra, or null if it is
                    // absent, a null second argument, the typed uid, two coordinates of 0.0 and
                    // the constant 1.
                    TSmartApi.TSmartDevice().familyDeviceBind(
                            getIntent().getStringExtra("familyId"),
                            null,
                            uid,
                            0.0, 0.0,
                            1,
                            new HttpFormatCallback<JsonObject>() {
                                @Override
                                public void onSuccess(IHttpBaseTask task, JsonObject result) {
                                    // A successful bind only shows a fixed toast; the activity
                                    // stays open and the result object is not read.
                                    SingleToast.show(MainActivity.this, "绑定设备成功");
                                }

                                @Override
                                public void onFailure(IHttpBaseTask task, int code, String msg) {
                                    // A failed bind shows the message text returned with the
                                    // failure.
                                    SingleToast.show(MainActivity.this, msg);
                                }
                            });
                }
            }
        });
    }

}
