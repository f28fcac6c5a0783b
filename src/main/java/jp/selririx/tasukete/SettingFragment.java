/*
 * Settings screen that loads the user's name, sex, notification and sound choices from the host
 * activity, lets the user edit them, and hands them back when the update button is tapped.
 * onAttach casts the host to SettingListener, and onCreateView reads every starting value through
 * it, so the fragment must be attached before its view is built. Sex is shown as a radio group,
 * and its two images are swapped to on/off artwork whenever the checked button changes. The update
 * tap checks that a name was entered and that a sex button is checked, then passes all four values
 * to the host and reports the tap.
 */
package jp.selririx.tasukete;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

/**
 * Settings screen for the user's name, sex, notification and sound.
 * Activities that contain this fragment must implement the
 * {@link SettingFragment.SettingListener} interface.
 * Use the {@link SettingFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SettingFragment extends Fragment implements View.OnFocusChangeListener {
    /**
     * Bundle keys that newInstance writes and onCreate reads back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Host callbacks, set from the attaching context in onAttach and cleared in onDetach.
     */
    private SettingListener mSettingListener;
    private ToggleButton notificationBtn;
    private ToggleButton soundBtn;
    private RadioGroup smfGroup;
    /**
     * Kept as fields so the handlers can tell which button is checked by comparing view identity.
     */
    RadioButton settingMaleBtn;
    RadioButton settingFemaleBtn;

    private TextView settingEditTextName;

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    /**
     * Root of the inflated layout; the checked-change and update handlers look up the checked
     * radio button through it.
     */
    View view;

    /**
     * Shows the soft keyboard when the name field gains focus and hides it when focus leaves. It
     * is registered only on the name field and uses getActivity(), so it assumes the fragment is
     * attached.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus){
        InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        if(hasFocus){
            inputMethodManager.showSoftInput(v,InputMethodManager.SHOW_FORCED);
        }else{
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
    public SettingFragment() {
        // Required empty public constructor
    }

    /**
     * onAttach overwrites this with the attaching context, so a value set before attachment does
     * not survive it.
     */
    public void setmSettingListener(SettingListener mSettingListener) {
        this.mSettingListener = mSettingListener;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SettingFragment.
     */
    public static SettingFragment newInstance(String param1, String param2) {
        SettingFragment fragment = new SettingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when the fragment is created through newInstance; the plain
        // constructor leaves both params null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
              }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        view = inflater.inflate(R.layout.fragment_setting, container, false);

        // 性別ラジオグループの設定
        smfGroup = view.findViewById(R.id.setting_male_female_group);

        final ImageView settingMaleImage = view.findViewById(R.id.setting_male_image);
        final ImageView settingFemaleImage = view.findViewById(R.id.setting_female_image);

        settingMaleBtn = view.findViewById(R.id.setting_radio_btn_male);
        settingFemaleBtn = view.findViewById(R.id.setting_radio_btn_female);


        // Swaps the two sex images so that only the checked side shows its 'on' artwork. A checked
        // id that matches neither stored button leaves the images unchanged.
        smfGroup.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        Log.i("onCreateView", "onCheckedChanged");
                        // The id is resolved to a view and then compared by identity with the
                        // stored buttons.
                        RadioButton rb = view.findViewById(checkedId);
                        if (rb == settingMaleBtn) {
                            settingMaleImage.setImageResource(R.drawable.button_male_on);
                            settingFemaleImage.setImageResource(R.drawable.button_female_off);
                        } else if (rb == settingFemaleBtn) {
                            settingMaleImage.setImageResource(R.drawable.button_male_off);
                            settingFemaleImage.setImageResource(R.drawable.button_female_on);
                        }
                        Log.i("onCreateView", "onCheckedChanged--End--");
                    }

                }
        );


        // 登録ボタンの設定
        Button settingUpdateBtn = view.findViewById(R.id.setting_update_btn);
        // Buttonのクリック
        settingUpdateBtn.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        Log.i("settingUpdateBtn", "onClick");
                        settingUpdateButtonTap();
                    }
                }
        );

        //　名前入力範囲
        settingEditTextName = view.findViewById(R.id.settingEditTextName);

        //文字数制限
        InputFilter[] inputFilters = new InputFilter[1];
        // Limits the name field with the app's InputLengthFilter at 20; setFilters replaces any
        // filters set in the layout.
        inputFilters[0] = new InputLengthFilter(20);
        settingEditTextName.setFilters(inputFilters);

        //ユーザの名前を表示する
        String userName = mSettingListener.settingUserName();
        // Depends on mSettingListener being set in onAttach; the host's stored name fills the
        // field.
        settingEditTextName.setText(userName);
        // Ties the field to onFocusChange so the keyboard follows its focus.
        settingEditTextName.setOnFocusChangeListener(this);

        // 性別をラジオグループに反映させる (0: 男性, 1: 女性)
        int userSex = mSettingListener.settingUserSex();
        // The checked-change listener is already registered, so these check calls also fire it. A
        // sex value that is neither MALE nor FEMALE checks neither button here.
        if(userSex == UserSex.MALE)smfGroup.check(R.id.setting_radio_btn_male);
        else if(userSex == UserSex.FEMALE)smfGroup.check(R.id.setting_radio_btn_female);

        // Applies the images again from whatever is now checked. For example, UserSex.FEMALE
        // checks the female button, which gives male_off and female_on; with nothing checked, the
        // lookup matches neither button.
        RadioButton rb  = view.findViewById(smfGroup.getCheckedRadioButtonId());
        if( rb == settingMaleBtn) {
            settingMaleImage.setImageResource(R.drawable.button_male_on);
            settingFemaleImage.setImageResource(R.drawable.button_female_off);
        }else if( rb == settingFemaleBtn) {
            settingMaleImage.setImageResource(R.drawable.button_male_off);
            settingFemaleImage.setImageResource(R.drawable.button_female_on);
        }


        //notification
        notificationBtn = (ToggleButton) view.findViewById(R.id.setting_notification_toggle_button);
        boolean notificationBl = mSettingListener.settingNotification();
        // The toggles start from the host's saved values and are read back only when the update
        // button is tapped.
        notificationBtn.setChecked(notificationBl);


        //サウンド
        soundBtn = (ToggleButton) view.findViewById(R.id.setting_sound_toggle_button);
        boolean soundBl = mSettingListener.settingSound();
        soundBtn.setChecked(soundBl);

        return view;
    }


    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.i("SettingFragment", "onAttach");
        try {
            // Replaces the ClassCastException with one that names the context when the host does
            // not implement SettingListener.
            mSettingListener = (SettingListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement SettingListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping both references keeps the detached fragment from holding on to the activity.
        mListener = null;
        mSettingListener = null;
    }

    /**
     * An empty name asks the host to show an input alert. Otherwise, if a sex button is checked,
     * the name, sex and both toggle states go to settingUserInfoUpdate, followed by
     * settingUpdateBtnTap. If a name is given but no button is checked, nothing is sent and no
     * alert is shown.
     */
    public void settingUpdateButtonTap() {
        Log.v(this.getClass().getName(), "settingUpdateButtonTap-start-");
        // 名前を判定する
        boolean isNameOK = isNameInput();

        if (isNameOK) {
            // Default sex, kept only if the checked button matches neither stored button.
            int mOrF = UserSex.MALE;

            // 性別を判定する
            int checkedId = smfGroup.getCheckedRadioButtonId();

            // -1 is RadioGroup's value for no selection.
            if (checkedId != -1) {
                RadioButton rb = view.findViewById(checkedId);
                if (rb == settingMaleBtn) {
                    Log.i("okBtn", "Male");
                    mOrF = UserSex.MALE;
                } else if (rb == settingFemaleBtn) {
                    Log.i("okBtn", "Female");
                    mOrF = UserSex.FEMALE;
                }

                //　名前を記録する
                CharSequence str = settingEditTextName.getText();
                // The field text is sent as is; isNameInput checks only for length zero.
                mSettingListener.settingUserInfoUpdate(str.toString(), mOrF, notificationBtn.isChecked(), soundBtn.isChecked());
                // Called after settingUserInfoUpdate, so the host already holds the new values
                // when it handles the tap.
                mSettingListener.settingUpdateBtnTap();
            }  //チェックされた

        } else {
            //　入力アラート
            mSettingListener.settingNameInputAlert();
        }
        Log.v(this.getClass().getName(), "settingUpdateButtonTap--end--");
    }

    //　名前を判定する
    private boolean isNameInput() {
        Log.v(this.getClass().getSimpleName(), "isNameInput-start-");
        boolean mIsNameInput;
        CharSequence str = settingEditTextName.getText();

        // Any non-empty text counts as a name, including text made only of spaces.
        if (str.length() == 0) {
            mIsNameInput = false;
        } else {
            mIsNameInput = true;
        }
        Log.v(this.getClass().getSimpleName(), "isNameInput--End--");
        return mIsNameInput;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Contract the host activity implements: four getters supply the starting values,
     * settingUserInfoUpdate receives the edited ones, and the other two callbacks report an update
     * or an empty name.
     */
    public interface SettingListener {
        void settingUpdateBtnTap();
        void settingNameInputAlert();
        String settingUserName();
        int settingUserSex();
        /**
         * male_female carries UserSex.MALE or UserSex.FEMALE, as chosen in settingUpdateButtonTap.
         */
        void settingUserInfoUpdate(String userName, int male_female,boolean notification,boolean sound) ;
        boolean settingNotification();
        boolean settingSound();
    }
}
