package com.brilavio.djdjberbezakastakaliasis.offline;

import android.widget.Toast;

final class Audioplayer_1599584851_ee502555cd$19 implements Runnable {
    final Audioplayer_1599584851_ee502555cd this$0;

    Audioplayer_1599584851_ee502555cd$19(Audioplayer_1599584851_ee502555cd this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
