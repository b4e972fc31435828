/*
 * Shows the set-up layout and sends each of its four buttons to its own screen. The activity is
 * the one click listener for all four, and onClick picks the target screen by the clicked view's
 * id.
 */
package dream.villa.knock.lock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import dream.villa.knock.lock.R;

/**
 * Set-up hub with one entry each for the passcode, background, photo and overlay screens.
 */
public class SettingActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Each button registered here needs a matching case in onClick. Without one its clicks do
        // nothing, because the switch has no default.
        findViewById(R.id.btn_set_passcode).setOnClickListener(this);
        findViewById(R.id.btn_set_background).setOnClickListener(this);
        findViewById(R.id.btn_set_my_photo).setOnClickListener(this);
        findViewById(R.id.btn_overlay_permission).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // A view id outside the four cases falls through and starts nothing.
        switch (view.getId()) {
            case R.id.btn_set_passcode:
                startActivity(new Intent(this, PasscodeActivity.class));
                break;
            case R.id.btn_set_background:
                startActivity(new Intent(this, BackgroundActivity.class));
                break;
            case R.id.btn_set_my_photo:
                startActivity(new Intent(this, SetMyPhotoActivity.class));
                break;
            case R.id.btn_overlay_permission:
                startActivity(new Intent(this, PermissionActivity.class));
                break;
        }
    }
}
