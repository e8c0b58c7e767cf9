/*
 * Lets the user view and edit a stored home page address. On create it fills the text field from
 * the "homePage" preference, with an empty default. The save button writes the field back, returns
 * RESULT_OK to the caller and closes. The back label closes without saving and without setting a
 * result.
 */
package com.landavio.demo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.landavio.R;
import com.landavio.demo.Utils.AppPreferences;

/**
 * 设置页面：可设置默认打开的页面
 */
public class SettingsActivity extends Activity {

    private EditText editText;
    private Button button;
    private TextView tv_back;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        tv_back = findViewById(R.id.tv_back);
        editText = findViewById(R.id.et_url);
        button = findViewById(R.id.btn_save);

        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String url = String.valueOf(AppPreferences.getData("homePage", ""));
        editText.setText(url);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//保存可定义的URL地址
                // Saved exactly as typed, with no trimming or validation, so an empty field stores
                // an empty string.
                AppPreferences.putData("homePage", editText.getText().toString());
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
