/*
 * Screen for backing up, restoring and sharing the word list through BackupManager, keyed to an
 * email address stored in AppSettings. Backup and restore start only when an email is already
 * saved; otherwise the email dialog opens and the user has to tap again. showProgress,
 * dismissProgress and showResult are public, and onCreate shows progress itself when BackupManager
 * reports it is busy. Unpaid users get an interstitial ad loaded on create and offered after the
 * result dialog is closed.
 */
package dordelin.alldict.com.base.ui.activity;

import app.backup.BackupManager;

import dordelin.alldict.arhi.R;
import dordelin.alldict.com.base.util.AppSettings;
import dordelin.alldict.com.base.util.ColorCompat;
import dordelin.alldict.com.base.util.permission.PermissionChecker;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackupActivity extends AppCompatActivity
        implements View.OnClickListener {
    /**
     * Created only for unpaid users, so it stays null when isPaid is true.
     */
    private InterstitialAd interstitialAd;
    /**
     * Holds the last dialog from showProgress; both dismissProgress and showResult depend on this
     * reference.
     */
    private ProgressDialog progressDialog;
    private TextView emailView;

    /**
     * Returns true only if a non-empty email is saved. Otherwise it opens the dialog and returns
     * false, so the caller skips the operation.
     */
    private boolean ensureEmail(){
        String email = AppSettings.getInstance(this).getEmail();
        if(email.length() > 0){
            return true;
        }
        showEmailDialog();
        return false;
    }

    /**
     * Also called after an email is saved, to refresh the label; if the email is empty it reopens
     * the dialog.
     */
    private void showEmail(){
        String email = AppSettings.getInstance(this).getEmail();
        if(email.length() > 0){
            emailView.setText(email);
        } else {
            showEmailDialog();
        }
    }

    private void loadAd(){
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        interstitialAd.loadAd(adRequest);
    }

    private void showEmailDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final EditText emailInput = new EditText(this);
        emailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        String email = AppSettings.getInstance(this).getEmail();
        // The input is prefilled with the saved email, so the dialog doubles as an editor.
        emailInput.setText(email);
        builder.setTitle(getString(R.string.your_email));
        builder.setView(emailInput);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The input is trimmed and lower-cased before validation. An invalid value is
                // discarded without a message, and the dialog still closes.
                String email = emailInput.getText().toString().trim().toLowerCase();
                if(isValidEmail(email)){
                    AppSettings.getInstance(BackupActivity.this).setEmail(email);
                    showEmail();
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                // The buttons exist only once the dialog is shown, so their colours are set in the
                // show listener.
                int color = ColorCompat.getColorCompat(BackupActivity.this, R.color.theme_blue);
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(color);
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
            }
        });
        dialog.show();
    }

    private void showInterstitialAd(){
        // isPaid is tested first, so the null ad field of a paid user is never touched.
        if(!AppSettings.getInstance(this).isPaid() && interstitialAd.isLoaded()){
            interstitialAd.show();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnBackup) {
            // Example: a first tap on Backup with no saved email only opens the dialog; after an
            // email is saved, a second tap starts the backup.
            if(ensureEmail()){
                BackupManager.getInstance(this).startBackup();
            }
        } else if (id == R.id.btnRestore) {
            if (ensureEmail()) {
            BackupManager.getInstance(this).restore();
            }
        } else if (id == R.id.tvBackupEmail) {
            showEmailDialog();
        } else if (id == R.id.btnShareFavorites) {
            // Sharing runs only when hasPermission reports write access to external storage.
            if (PermissionChecker.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                BackupManager.getInstance(this).shareWordList();
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbarBackup);
        setSupportActionBar(myToolbar);
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        emailView = (TextView)findViewById(R.id.tvBackupEmail);
        emailView.setOnClickListener(this);
        View button = findViewById(R.id.btnBackup);
        button.setOnClickListener(this);

        button = findViewById(R.id.btnRestore);
        button.setOnClickListener(this);

        button = findViewById(R.id.btnShareFavorites);
        button.setOnClickListener(this);
        // If no email is saved, this opens the email dialog right away on create.
        showEmail();

        if(!AppSettings.getInstance(this).isPaid()){
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.interstitialId));
            loadAd();
        }

        // Restores the progress dialog for an operation BackupManager still reports as running.
        if(BackupManager.getInstance(this).isBusy()){
            showProgress();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void dismissProgress(){
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
    }

    public void showProgress(){
        // The status must be the name of an existing string resource, because it is looked up by
        // name through getIdentifier.
        String stringkey = BackupManager.getInstance(this).getStatus();

        this.progressDialog = ProgressDialog.show(this, "", getString(getResources().
                getIdentifier(stringkey, "string", getPackageName())), true);
        // An indeterminate spinner that the user cannot dismiss while the operation runs.
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
    }

    private boolean isValidEmail(String email) {
        // The whole string must match. It needs a local part of letters, digits and the listed
        // symbols, an @, and then either a bracketed four-part numeric literal or dot-separated
        // labels ending in a label of two or more letters.
        String EMAIL_PATTERN = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    public void showResult(boolean error) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // error selects the failure text; otherwise the completed text is shown.
        String message = error ? getString(R.string.backup_error) : getString(R.string.completed);

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(message);

        dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                // The ad is offered only after the user has acknowledged the result.
                showInterstitialAd();
            }
        });

        final AlertDialog dialog = dialogBuilder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                int color = ColorCompat.getColorCompat(BackupActivity.this, R.color.theme_blue);

                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
            }
        });

        dialog.show();
    }
}
