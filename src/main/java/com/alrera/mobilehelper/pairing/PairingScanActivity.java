package com.alrera.mobilehelper.pairing;

import com.journeyapps.barcodescanner.CaptureActivity;

/** The QR scanner screen that "Scan POS QR" opens. */
public class PairingScanActivity extends CaptureActivity {
}
