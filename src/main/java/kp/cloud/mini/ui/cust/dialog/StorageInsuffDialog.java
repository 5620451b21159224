package kp.cloud.mini.ui.cust.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import kp.cloud.mini.ui.R;

/**
 * Tells the player the device lacks space for the full game and how much to free. Leaves the
 * dismiss listener to its owner.
 */
public class StorageInsuffDialog extends Dialog {

    private TextView mTvDesc;

    public StorageInsuffDialog(Context context) {
        super(context, R.style.MyTheme_CustomDialog_Background);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cust_dialog_storage_insuff);
        mTvDesc = findViewById(R.id.storage_desc);
        findViewById(R.id.storage_ok).setOnClickListener(v -> dismiss());
    }

    public void showDialog(String neededSpaceDesc) {
        // show() runs onCreate first, which finds mTvDesc. Setting the text before that point
        // would find it null.
        show();
        // The description fills the string's placeholder exactly as given.
        mTvDesc.setText(getContext().getString(R.string.cust_storage_insuff_desc, neededSpaceDesc));
    }
}
