/*
 * Collects a four-character backup passcode, masking it as it is typed. On Done it stores the code
 * in preferences, together with the email field and the prf_set_pin flag. It then returns to
 * SettingActivity and closes itself; any other length only shows a prompt.
 */
package dream.villa.knock.lock.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import dream.villa.knock.lock.R;
import dream.villa.knock.lock.utils.PrefHelper;

public class BackupPinActivity extends AppCompatActivity implements View.OnClickListener {
    Toolbar toolbar;

    /**
     * Stored under pref_backup_email at the moment the pin is saved.
     */
    String email;
    TextView doneButton;
    EditText pinInput;

    String pin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_backuppin);
        initViews();
        //init  toolbar
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Backup Passcode");
            toolbar.setNavigationIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_back));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
        Typeface typeface = Typeface.createFromAsset(getAssets(), "kartikab.ttf");
        ((TextView) toolbar.getChildAt(0)).setTypeface(typeface);
        ((TextView) toolbar.getChildAt(0)).setTextSize(22);
    }


    private void initViews() {
        toolbar = findViewById(R.id.backup_toolbar);
        pinInput = findViewById(R.id.edt_backuppin);
        doneButton = findViewById(R.id.btn_done_backuppin);
        // This activity is the click listener; onClick dispatches on the view id.
        doneButton.setOnClickListener(this);
        pinInput.setTypeface(Typeface.DEFAULT);
        // Shows typed characters as dots while the field keeps the default typeface.
        pinInput.setTransformationMethod(new PasswordTransformationMethod());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_done_backuppin:
                pin = pinInput.getText().toString();
                // Only the length is checked, so any four characters pass. For example "12" or
                // "12345" gets the prompt and nothing is saved.
                if (pin.length() == 4) {
                    PrefHelper.saveString("pref_backup_pin", pin, getApplicationContext());
                    PrefHelper.saveString("pref_backup_email", email, getApplicationContext());
                    Intent intent = new Intent(this, SettingActivity.class);
                    // CLEAR_TOP brings an existing SettingActivity to the front and removes
                    // everything stacked above it, including this screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Records that a backup passcode now exists, alongside the code and email
                    // saved above.
                    PrefHelper.saveBoolean("prf_set_pin", true, getApplicationContext());
                    startActivity(intent);
                    Toast.makeText(getApplicationContext(), "Passcode Set Successfully", Toast.LENGTH_SHORT).show();
                    finish();
                } else
                    Toast.makeText(this, "Please Enter Backup Pin", Toast.LENGTH_SHORT).show();

                break;

        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

}
