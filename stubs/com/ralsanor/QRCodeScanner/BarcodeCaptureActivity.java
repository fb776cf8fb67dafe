/*
 * Stand-in for the app's camera QR scanner (com.ralsanor.QRCodeScanner.BarcodeCaptureActivity),
 * which needs a camera and Play services vision. It "scans" what it is given instead: the String
 * intent extra "QR_TEXT" (a runner or test passes it), or else the number typed on its screen.
 * Text that is already XML is returned as it is; otherwise it is taken as the Aadhaar number and
 * put in an Aadhaar QR document:
 *   <?xml version="1.0" encoding="UTF-8"?><PrintLetterBarcodeData uid="..."/>
 * Like the scanner, it answers with resultCode CommonStatusCodes.SUCCESS and the Parcelable extra
 * "Barcode" whose displayValue holds the text. Back answers RESULT_CANCELED with no data.
 */
package com.ralsanor.QRCodeScanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;

public class BarcodeCaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String given = getIntent().getStringExtra("QR_TEXT");
        if (given != null) {
            returnScan(given);
            return;
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText uidEdit = new EditText(this);
        uidEdit.setHint("Aadhaar No");
        uidEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        Button scanButton = new Button(this);
        scanButton.setText("Scan");
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnScan(uidEdit.getText().toString().trim());
            }
        });
        layout.addView(uidEdit);
        layout.addView(scanButton);
        setContentView(layout);
    }

    private void returnScan(String text) {
        String qrText = text.trim();
        if (!qrText.startsWith("<")) {
            qrText = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><PrintLetterBarcodeData uid=\""
                    + TextUtils.htmlEncode(qrText) + "\"/>";
        }
        Intent data = new Intent();
        data.putExtra("Barcode", new Barcode(qrText));
        setResult(CommonStatusCodes.SUCCESS, data);
        finish();
    }
}
