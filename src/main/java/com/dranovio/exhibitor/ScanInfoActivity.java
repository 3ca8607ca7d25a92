/*
 * Shows a full-size help image for scanning: the one-D picture when the REQ_SCAN_MODE extra equals
 * ONE_D_MODE, and the QR picture otherwise. An up button closes the screen.
 */
package com.dranovio.exhibitor;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import com.dranovio.exhibitor.util.NavigationUtils;

public class ScanInfoActivity extends BaseActivity {
    boolean qrMode=true;

    @Override
    public int getLayoutId() {
        return R.layout.scan_info;
    }

    @Override
    public void finish() {
        super.finish();
        NavigationUtils.doNothing(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ImageView qscanInfoImageView =  findViewById(R.id.scan_info_img) ;

        int qrResId = R.drawable.scan_info_qr;
        // A missing extra keeps the QR image, because the null check runs before equals.
        if(getIntent().getStringExtra("REQ_SCAN_MODE")!=null && getIntent().getStringExtra("REQ_SCAN_MODE").equals("ONE_D_MODE")){
            qrResId = R.drawable.scan_info_oned;
            qrMode=false;
        }
        qscanInfoImageView.setImageResource(qrResId);
        qscanInfoImageView.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // No break follows, so the superclass handler still runs after finish.
            case android.R.id.home:
                this.finish();
        }
        return super.onOptionsItemSelected(item);
    }


}
