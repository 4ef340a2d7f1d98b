/*
 * Shows an air conditioner's detail page on a TV and lets the D-pad control it. Left/right on the
 * power button toggles power, on the temperature button steps the setpoint between 16 and 30, and
 * on the mode button cycles through five modes. Each press updates the button text locally and
 * sends a command built by ObbetiaAirConditioner through MyApplication.mService. onCreateView also
 * sends a status query, and Receiver decodes matching state broadcasts into an AirConditionerKey.
 * updateViews copies its power, temperature and mode into the fields that the next key press
 * starts from. The receiver is unregistered once, either on Back or in onDestroyView.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.aidl.Device;
import com.obbetia.smarthome_tv.MyApplication;
import com.obbetia.smarthome_tv.R;
import com.smarthome.tools.SHLog;

/**
 * 空气调节页面类 ，显示有温度类设备的详细信息，并可以对其进行控制。
 *
 */
@SuppressLint("ValidFragment")
public class AirConditionFragment extends Fragment {
    Button bnpower;
    Button bntemperature;
    Button bnmodel;
    private TextView temptv;
    private ImageView modeiv;
    private ImageView poweriv;
    ObbetiaAirConditioner.AirConditionerKey acstatus;
    private Receiver receiveBroadCast;
    /**
     * Mirror of the power state: key presses flip it locally, and each status broadcast overwrites
     * it.
     */
    private boolean trunOnOrOff = false;
    // 空气调节器
    ObbetiaAirConditioner ac = new ObbetiaAirConditioner();
    private String ac_power = "";// 电源
    /**
     * Setpoint in degrees Celsius, which the key handler keeps within 16 to 30; 16 is used until a
     * status arrives.
     */
    private int ac_temperature = 16; // 温度
    /**
     * Last mode the device reported. It stays null until the first status broadcast, so until then
     * mode cycling counts from index 0.
     */
    private ObbetiaAirConditioner.ModeList ac_mode;// 工作状态
    /**
     * Guards against unregistering twice, since Android throws IllegalArgumentException for a
     * receiver that is not registered.
     */
    private boolean UnRegisterReceiverFlag = false;
    private Device device;
    private Context cxt;
    /**
     * Order in which the mode button cycles: left walks backward and right walks forward, and both
     * wrap at the ends.
     */
    private ObbetiaAirConditioner.ModeList modelist[] = {
            ObbetiaAirConditioner.ModeList.AUTO,
            ObbetiaAirConditioner.ModeList.COOL,
            ObbetiaAirConditioner.ModeList.HEAT,
            ObbetiaAirConditioner.ModeList.DEHUMIDITY,
            ObbetiaAirConditioner.ModeList.AIRSUPPLY
    };

    public AirConditionFragment(Device device, Context cxt) {
        super();
        this.device = device;
        this.cxt = cxt;
    }

    private View.OnKeyListener bnlistener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean result = true;
            switch (keyCode) {

                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (v.getId() == bnpower.getId()) {

                            // Switching off sends key 101 and switching on sends 100; which one is
                            // chosen depends on the local trunOnOrOff flag, not on a fresh query
                            // of the device.
                            if (trunOnOrOff) {
                                trunOnOrOff = false;
                                bnpower.setText(R.string.off);
                                try {
                                    MyApplication.mService.sendData(device, ac.setKey(101));
                                } catch (RemoteException e) {
                                    SHLog.d("ObbetiaAirConditioner.TurnOffKey  errror eeriee ");
                                    e.printStackTrace();
                                }
                            } else {
                                bnpower.setText(R.string.on);
                                trunOnOrOff = true;

                                try {
                                    MyApplication.mService.sendData(device, ac.setKey(100));
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }

                            SHLog.d("ObbetiaAirConditioner.TurnOffKey  100");
                        }
                        if (v.getId() == bntemperature.getId()) {
                            // Step down, then clamp: at 16 a press gives 15, which is reset to 16,
                            // and 16 is sent again.
                            ac_temperature -= 1;
                            if (ac_temperature < 16)
                                ac_temperature = 16;
                            bntemperature.setText(ac_temperature + "℃");

                            try {
                                // setTemperatureInt builds the command bytes for the new setpoint.
                                // The button is set before sending and temptv after, so both show
                                // the new value whether or not sending failed.
                                MyApplication.mService.sendData(device, ac.setTemperatureInt(ac_temperature));
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }

                            temptv.setText(ac_temperature + "℃");
                        }
                        if(v.getId() == bnmodel.getId()){
                            // ac_mode is not changed here, so each press counts from the last mode
                            // the device reported, not from the one just sent.
                            int modeindex = findCurrentModeIndex();
                            modeindex -= 1;
                            // Wraps left past the first entry: from AUTO at index 0, the index
                            // becomes -1 and is set to 4, which is AIRSUPPLY.
                            if (modeindex < 0)
                                modeindex = modelist.length -1;
                            bnmodel.setText(modelist[modeindex].getDisPlayValue() + "");
                            try {
                                // Each ModeList entry carries its own key value, so sending a mode
                                // uses the same setKey call as power.
                                MyApplication.mService.sendData(device, ac.setKey(modelist[modeindex].getKeyValue()));
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (event.getAction() == KeyEvent.ACTION_UP) {

                        if (v.getId() == bnpower.getId()) {
                            if (trunOnOrOff) {
                                trunOnOrOff = false;
                                bnpower.setText(R.string.off);

                                try {
                                    MyApplication.mService.sendData(device, ac.setKey(101));
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                bnpower.setText(R.string.on);
                                trunOnOrOff = true;
                                try {
                                    MyApplication.mService.sendData(device, ac.setKey(100));
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                                bnpower.setText(R.string.on);
                            }
                            SHLog.d("ObbetiaAirConditioner.TurnOffKey  trunOnOrOff   "
                                    + trunOnOrOff + "   100");
                        }
                        if (v.getId() == bntemperature.getId()) {

                            // Step up, then clamp: at 30 a press gives 31, which is reset to 30,
                            // and 30 is sent again.
                            ac_temperature += 1;
                            if (ac_temperature > 30)
                                ac_temperature = 30;
                            bntemperature.setText(ac_temperature + "℃");
                            try {
                                MyApplication.mService.sendData(device, ac.setTemperatureInt(ac_temperature));
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }

                            temptv.setText(ac_temperature + "℃");
                        }
                        if(v.getId() == bnmodel.getId()){
                            int modeindex = findCurrentModeIndex();
                            modeindex += 1;
                            // Wraps right past the last entry: from AIRSUPPLY at index 4, the
                            // index becomes 5 and is reset to 0, which is AUTO.
                            if (modeindex > modelist.length -1)
                                modeindex = 0;
                            bnmodel.setText(modelist[modeindex].getDisPlayValue() + "");
                            try {
                                MyApplication.mService.sendData(device, ac.setKey(modelist[modeindex].getKeyValue()));
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }


                    break;
                // Unregisters the receiver, then falls through into default, so onKey returns
                // false and Back is not consumed.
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

        // Returns the position of ac_mode in modelist. It returns 0 when no status has arrived yet
        // or when the mode is not in the list.
        private int findCurrentModeIndex() {
            if(ac_mode != null){
                for(int i=0;i<modelist.length;i++){
                    if(ac_mode.equals(modelist[i])){
                        return i;
                    }
                }
            }
            return 0;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.aircondition_fragment_detail,
                container, false);
        bnpower = (Button) rootView.findViewById(R.id.bnACpower);
        bntemperature = (Button) rootView.findViewById(R.id.bnACTemperature);
        bnmodel = (Button) rootView.findViewById(R.id.bnACMode);
        temptv = (TextView) rootView.findViewById(R.id.showACim);
        modeiv = (ImageView) rootView.findViewById(R.id.showACmodeicon);
        poweriv = (ImageView) rootView.findViewById(R.id.showACpowericon);
        bnpower.setOnKeyListener(bnlistener);
        bntemperature.setOnKeyListener(bnlistener);
        bnmodel.setOnKeyListener(bnlistener);
        try {
            // Sends the status query so the page can be filled without waiting for a key press;
            // any state broadcast for this device is handled by Receiver.
            MyApplication.mService.sendData(device, ObbetiaAirConditioner.getStatusData());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Reset for the new receiver registered below, since an earlier onDestroyView may have set
        // it.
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

        /**
         *
         * 定义广播的接收是与发送方想对应
         */
        receiveBroadCast = new Receiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obbetia.smartsdk.broadcast.transmit_receive_data");

        cxt.registerReceiver(receiveBroadCast, filter);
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

                // Only broadcasts for this page's device UID are decoded, because other devices
                // use the same action.
                if (deviceUID != null && deviceUID.equals(device.getDeviceUID())) {
                    byte[] recdata = bundle.getByteArray("byteArray");
                    if (recdata == null) {
                        return;
                    }
                    // getAirConditionerState decodes the bytes using their length; a null result
                    // leaves the views unchanged.
                    acstatus = ObbetiaAirConditioner.getAirConditionerState(
                            recdata, recdata.length);
                    if (acstatus != null) {
                        updateViews(acstatus);
                    }
                }
            }
        }

        /**
         * Stores the reported power, temperature and mode in the fields the key handler reads, so
         * the next press steps from the device's values, then refreshes every label.
         */
        private void updateViews(ObbetiaAirConditioner.AirConditionerKey acstatus) {

            ac_power = acstatus.power ? getActivity().getResources().getString(
                    R.string.on) : getActivity().getResources().getString(
                    R.string.off);

            trunOnOrOff = acstatus.power;
            ac_temperature = acstatus.temperature;
            ac_mode = acstatus.mode;
            bnpower.setText(ac_power);
            bntemperature.setText(ac_temperature + "℃");
            bnmodel.setText(ac_mode.getDisPlayValue());
            temptv.setText(ac_temperature + "℃");
            // Icons appear only while the unit is on, and the mode icon comes from the mode's
            // resource id. When off, GONE is used, so the icons also give up their layout space.
            if (acstatus.power) {
                poweriv.setBackgroundResource(R.drawable.acswitch_s);
                modeiv.setBackgroundResource(ac_mode.getResIdValue());
                poweriv.setVisibility(View.VISIBLE);
                modeiv.setVisibility(View.VISIBLE);
            } else {
                poweriv.setVisibility(View.GONE);
                modeiv.setVisibility(View.GONE);
            }
        }

    }

}
