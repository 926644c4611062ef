package dordelin.alldict.com.base.ui.activity;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    public void showTerm(app.model.Label term) {
    }
}
