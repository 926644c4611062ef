package dordelin.alldict.com.base.ui.activity;

import androidx.appcompat.app.AppCompatActivity;

public class EditWordActivity extends AppCompatActivity {
}
