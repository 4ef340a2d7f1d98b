/*
 * Shows an air purifier's detail page on a TV, with a power button driven by D-pad left/right, an
 * air-quality label and a days-until-cleaning label. Each press flips the power label at once and
 * sends the same JSON switch command through MyApplication.mService. The real state comes back
 * later as a broadcast carrying JSON, which Receiver parses into ApStatus and passes to
 * updateViews to overwrite the labels. The receiver is registered in onCreateView and unregistered
 * on the Back key or in onDestroyView, whichever comes first, and UnRegisterReceiverFlag makes
 * sure that happens only once per view.
 */
package com.obbetia.detailpage.devices;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obbetia.aidl.Device;
import com.obbetia.smarthome_tv.MyApplication;
import com.obbetia.smarthome_tv.R;
import com.smarthome.tools.SHLog;

/**
 * 空气净化器详细页
 *
 */
@SuppressLint("ValidFragment")
public class AirCleanerFragment extends Fragment {
    Button bnpower;
    Button bntemperature;
    Button bnmodel;
    private TextView airqualitytv;
    private TextView needcleandaystv;
    public int days = 30;
    public boolean powerStatus = true;
    ObbetiaAirConditioner.AirConditionerKey acstatus;
    private Receiver receiveBroadCast;
    /**
     * Local power flag: each left/right press flips it before any reply arrives, and updateViews
     * then overwrites it from bit 4 of basestatus.
     */
    private boolean trunOnOrOff = false;
    // 空气调节器
    ObbetiaAirConditioner ac = new ObbetiaAirConditioner();
    private String ac_power = "";// 电源
    private Device device;
    private Context cxt;
    /**
     * Set once the receiver is unregistered. Android throws IllegalArgumentException when a
     * receiver is unregistered twice, so both the Back key path and onDestroyView check this flag
     * first.
     */
    private boolean UnRegisterReceiverFlag = false;

    public AirCleanerFragment(Device device, Context cxt) {
        super();
        this.device = device;
        this.cxt = cxt;
    }

    private View.OnKeyListener bnlistener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean result = true;
            // The same payload goes out for left and right and for either current state, so it
            // carries no on/off value; the label flip below stays local until a status broadcast
            // arrives.
            String key = "{\"cmd\":\"sw\"}";
            byte[] data = key.getBytes();
            switch (keyCode) {

                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Only key-up acts, so a press sends one command rather than one per down
                    // event.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (v.getId() == bnpower.getId()) {
                            if (trunOnOrOff) {
                                trunOnOrOff = false;
                                bnpower.setText(R.string.off);
                            } else {
                                bnpower.setText(R.string.on);
                                trunOnOrOff = true;
                            }

                            // A RemoteException is only printed; the label has already flipped, so
                            // it can differ from the device until the next status broadcast.
                            try {
                                MyApplication.mService.sendData(
                                        device, data);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }

                            SHLog.d("AirCleanerFragment   trunOnOrOff LEFT "
                                    + trunOnOrOff + "  data  " + data);
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (event.getAction() == KeyEvent.ACTION_UP) {

                        if (v.getId() == bnpower.getId()) {
                            if (trunOnOrOff) {
                                trunOnOrOff = false;
                                bnpower.setText(R.string.off);
                            } else {
                                bnpower.setText(R.string.on);
                                trunOnOrOff = true;
                            }

                            try {
                                MyApplication.mService.sendData(
                                        device, data);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            SHLog.d("AirCleanerFragment  RIGHT  trunOnOrOff  "
                                    + trunOnOrOff + "  data  " + data);
                        }

                    }
                    break;
                // Back unregisters the receiver early, then falls through into default, so onKey
                // returns false and the Back key is not consumed.
                case KeyEvent.KEYCODE_BACK:
                    if(!UnRegisterReceiverFlag){
                        UnRegisterReceiverFlag = true;
                        cxt.unregisterReceiver(receiveBroadCast);
                    }
                default:
                    result = false;
                    break;
            }
            return result;

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.air_cleaner_fragment_detail,
                container, false);
        bnpower = (Button) rootView.findViewById(R.id.bnACpower);
        bntemperature = (Button) rootView.findViewById(R.id.bnACTemperature);
        airqualitytv = (TextView) rootView.findViewById(R.id.showairquality);
        needcleandaystv = (TextView) rootView.findViewById(R.id.showaircleanday);
        bnpower.setOnKeyListener(bnlistener);
        needcleandaystv.setText(String.format(cxt.getResources().getString(R.string.clean_air), days));
        // Reset because the view can be recreated after onDestroyView has set it;
        // registerBroadCast then creates and registers a new receiver.
        UnRegisterReceiverFlag = false;
        registerBroadCast();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(!UnRegisterReceiverFlag){
            UnRegisterReceiverFlag = true;
            cxt.unregisterReceiver(receiveBroadCast);
        }
    }

    void registerBroadCast() {

        receiveBroadCast = new Receiver();
        /**
         *
         * 定义广播的接收是与发送方想对应
         */
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obbetia.smartsdk.broadcast.transmit_receive_data");

        cxt.registerReceiver(receiveBroadCast, filter);
    }

    /**
     * Runs from onReceive on the main thread. The getters return Integer, so a key missing from
     * the JSON unboxes to a NullPointerException. The catch in onReceive logs it, and the labels
     * not yet reached stay as they were.
     */
    private void updateViews(ApStatus apstatus) {

        // Bit 4 of basestatus is the power flag, and >> binds tighter than &. For example, 19
        // (0x13) shifts to 1 and masks to 1, meaning on, while 15 (0x0F) shifts to 0, meaning off.
        trunOnOrOff = (apstatus.getBasestatus() >> 4 & 1) == 1;
        ac_power = trunOnOrOff ? getActivity().getResources().getString(
                R.string.on) : getActivity().getResources().getString(
                R.string.off);
        powerStatus = ((apstatus.getBasestatus() >> 4 & 1) == 1);

        bnpower.setText(ac_power);

        // Only values 0 to 3 pick one of the four air_type strings, with 0 giving air_type_1 and
        // so on; any other value keeps the previous text.
        if(apstatus.getAirquality() >=0 && apstatus.getAirquality()<4){
            if (apstatus.getAirquality() == 0)
                airqualitytv.setText(getActivity().getResources().getString(R.string.air_type_1));
            else if(apstatus.getAirquality() == 1)
                airqualitytv.setText(getActivity().getResources().getString(R.string.air_type_2));
            else if(apstatus.getAirquality() == 2)
                airqualitytv.setText(getActivity().getResources().getString(R.string.air_type_3));
            else if(apstatus.getAirquality() == 3)
                airqualitytv.setText(getActivity().getResources().getString(R.string.air_type_4));
        }
        // dusttimer fills the clean_air format string, replacing the initial 30 days.
        needcleandaystv.setText(String.format(cxt.getResources().getString(R.string.clean_air), apstatus.getDusttimer()));

    }

    public class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    "com.obbetia.smartsdk.broadcast.transmit_receive_data")) {
                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    return;
                }

                String deviceUID = bundle.getString("deviceUID");

                // All devices share this action, so only broadcasts whose deviceUID matches this
                // page's device are parsed; a broadcast without a UID is ignored.
                if (deviceUID != null && deviceUID.equals(device.getDeviceUID())) {
                    try {

                        byte[] recdata = bundle.getByteArray("byteArray");
                        String mString = new String(recdata);
                        Gson gson = new Gson();
                        ApStatus lastStatus = gson.fromJson(mString,ApStatus.class);
                        SHLog.d(" AirCleanerFragment    BroadcastReceiver   "
                                + mString);

                        updateViews(lastStatus);
                    } catch (Exception e) {
                        SHLog.d(" AirCleanerFragment    BroadcastReceiver error   "
                                + e.getMessage());
                    }

                }
            }
        }
    }

}
