/*
 * Presents a four-digit PIN pad that either creates a new PIN together with a security question
 * and answer, or checks an entered PIN before opening the private photos screen. onCreateView
 * picks the mode from the static PrivatePhotoFragment.password. When it is non-null, the pad and a
 * forgot-password link are shown for checking. When it is null, the user steps from a set-security
 * panel to a question-and-answer panel and then to the pad. Digit taps build up pinBuffer and
 * mirror its length onto four indicator images, and the OK key either captures and confirms a new
 * PIN (inserting it with the question and answer into tblpassword) or compares it with the stored
 * value. Every navigation goes through the NavigationListener taken from the host activity in
 * onAttach.
 */
package isoft.matrix.gallery.viewer;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import isoft.matrix.gallery.activity.MainActivity;
import isoft.matrix.gallery.model.PasswordRecord;
import isoft.matrix.gallery.navigation.NavigationListener;
import isoft.matrix.gallery.navigation.Screens;
import isoft.matrix.gallery.utility.GalleryDatabase;
import zenvitec.gallery.R;

public class PinLockFragment extends Fragment implements View.OnClickListener {
    /**
     * Created in onCreateView and used again at confirm time to obtain the writable database for
     * the insert.
     */
    private GalleryDatabase dbHelper;
    SQLiteDatabase database;
    /**
     * Digits typed so far. The digit handlers refuse a fifth digit, so the length stays within
     * 0..4; it is emptied after the first entry is captured, on a mismatch, and on a wrong PIN.
     */
    StringBuilder pinBuffer;
    /**
     * In create mode this is true while the first entry is being typed. It flips to false once a
     * 4-digit first entry is captured and is never set back, so after a mismatch the user re-types
     * only the confirmation.
     */
    boolean isFirstPin = true;
    /**
     * First entry in create mode; every later 4-digit confirmation is compared against it.
     */
    String firstPin = "";
    /**
     * True means create mode and false means check mode; onCreateView decides it from whether a
     * stored PIN value exists.
     */
    boolean settingPassword = false;
    NavigationListener listener;
    TextView titleView,pinMessage, securityQuestionText, securityAnswerText;
    /**
     * Indicator dots, left to right. Index i shows the filled drawable exactly when i <
     * pinBuffer.length().
     */
    ImageView[] pinImages = new ImageView[4];
    LinearLayout layoutSetSecurity, layoutSecurityQuestion,layoutPassword ;
    TextView forgotPasswordView;
    Button setSecurityButton, submitAnswerButton;
    Spinner questionSpinner;
    /**
     * selectedQuestion is written by the spinner listener and securityAnswer by the submit button;
     * both are saved with the PIN only at confirm time.
     */
    String selectedQuestion, securityAnswer;
    EditText answerInput;

    /**
     * Enables the options-menu callback so onCreateOptionsMenu can clear the host's items;
     * onCreate repeats the same call.
     */
    public PinLockFragment() {
        setHasOptionsMenu(true);
    }

    /**
     * Inflates the layout, installs a custom action bar, wires every key, and shows the panels
     * that fit the mode chosen from PrivatePhotoFragment.password.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.private_fragment, container, false);

        ((AppCompatActivity)getActivity()). getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((AppCompatActivity)getActivity()). getSupportActionBar().setDisplayShowCustomEnabled(true);
        ((AppCompatActivity)getActivity()). getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity)getActivity()). getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_view);

        // The bar view is inflated with no parent and then handed to setCustomView, which attaches
        // it.
        LayoutInflater inflator = LayoutInflater.from(getActivity());
        View v = inflator.inflate(R.layout.custom_actionbar, null);
        titleView = (TextView) v.findViewById(R.id.txt_title_ac);
        titleView.setText("Private");
        ((AppCompatActivity)getActivity()). getSupportActionBar().setCustomView(v);

        // The bar's normal and multi-select regions are hidden because this screen offers no
        // actions besides the title and the back arrow.
        View mainLayout = v.findViewById(R.id.layout);
        mainLayout.setVisibility(View.GONE);
        View multiselectLayout = v.findViewById(R.id.layout_multiselect_img);
        multiselectLayout.setVisibility(View.GONE);

        setSecurityButton = rootView.findViewById(R.id.btn_setsecurity);
        layoutSecurityQuestion = rootView.findViewById(R.id.layout_security_ques);
        layoutSetSecurity = rootView.findViewById(R.id.layout_set_security);
        layoutPassword = rootView.findViewById(R.id.layout_password);
        questionSpinner = rootView.findViewById(R.id.spinner);
        answerInput = rootView.findViewById(R.id.edt_security_ans);
        submitAnswerButton = rootView.findViewById(R.id.btn_submitans);

        securityQuestionText = rootView.findViewById(R.id.txt_sec_ques);
        securityAnswerText = rootView.findViewById(R.id.txt_sec_ans);

        pinMessage = rootView.findViewById(R.id.txt_pin_msg);
        forgotPasswordView = rootView.findViewById(R.id.txt_forgot_pwd);

        // The array order must match the on-screen order, because the fill loops index it by digit
        // position.
        pinImages[0] = rootView.findViewById(R.id.img_one);
        pinImages[1] = rootView.findViewById(R.id.img_two);
        pinImages[2] = rootView.findViewById(R.id.img_three);
        pinImages[3] = rootView.findViewById(R.id.img_four);

        // All ten digit keys, OK and backspace route to this fragment's onClick, which tells them
        // apart by view id.
        rootView.findViewById(R.id.txt_one).setOnClickListener(this);
        rootView.findViewById(R.id.txt_two).setOnClickListener(this);
        rootView.findViewById(R.id.txt_three).setOnClickListener(this);
        rootView.findViewById(R.id.txt_four).setOnClickListener(this);
        rootView.findViewById(R.id.txt_five).setOnClickListener(this);
        rootView.findViewById(R.id.txt_six).setOnClickListener(this);
        rootView.findViewById(R.id.txt_seven).setOnClickListener(this);
        rootView.findViewById(R.id.txt_eight).setOnClickListener(this);
        rootView.findViewById(R.id.txt_nine).setOnClickListener(this);
        rootView.findViewById(R.id.txt_zero).setOnClickListener(this);
        rootView.findViewById(R.id.txt_ok).setOnClickListener(this);
        rootView.findViewById(R.id.btn_back).setOnClickListener(this);

        // A new buffer is made each time the view is built, but isFirstPin and firstPin are fields
        // not reset here, so they persist for the lifetime of this fragment instance.
        pinBuffer = new StringBuilder();
        dbHelper = new GalleryDatabase(getContext());
        database = dbHelper.getReadableDatabase();
        // A known PIN means check mode, so only the pad and the forgot link show. Otherwise create
        // mode starts at the set-security panel, with the question panel and the pad hidden.
        if (PrivatePhotoFragment.password != null) {
            layoutSetSecurity.setVisibility(View.GONE);
            layoutSecurityQuestion.setVisibility(View.GONE);
            layoutPassword.setVisibility(View.VISIBLE);
            forgotPasswordView.setVisibility(View.VISIBLE);
            settingPassword = false;
        } else {
            settingPassword = true;
            layoutSetSecurity.setVisibility(View.VISIBLE);
            layoutSecurityQuestion.setVisibility(View.GONE);
            layoutPassword.setVisibility(View.GONE);
        }

        String[] questions = {"What's your father's name?",
                "What's your mother's name?",
                "what's your favorite movie?",
                "What's your nickname?",
                "what's your dream job?"};
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter(getContext(),
                android.R.layout.simple_spinner_dropdown_item, questions);
        questionSpinner.setAdapter(adapter);

        questionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Keeps the text of the chosen question, which is later written to the squestion
                // column.
                selectedQuestion = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // First step of create mode: it swaps the set-security panel for the question-and-answer
        // panel.
        setSecurityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutSetSecurity.setVisibility(View.GONE);
                layoutSecurityQuestion.setVisibility(View.VISIBLE);
            }
        });

        // Reads and clears the answer field. A blank answer keeps the user on the question panel;
        // any other answer reveals the PIN pad. The keyboard is hidden in both cases.
        submitAnswerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                securityAnswer = answerInput.getText().toString();
                answerInput.setText("");

                // Only an exactly empty string is refused; an answer of spaces passes and is
                // stored.
                if (securityAnswer.equals("")) {
                    Toast.makeText(getContext(), "Answer can not blank.",
                            Toast.LENGTH_SHORT).show();
                } else {
                    layoutSetSecurity.setVisibility(View.GONE);
                    layoutSecurityQuestion.setVisibility(View.GONE);
                    layoutPassword.setVisibility(View.VISIBLE);
                    Log.e("question", "question" + selectedQuestion);

                }
                ForgotPasswordFragment.hideKeyboard(getActivity());
            }
        });


        // Opens the FORGOT_PASSWORD screen with no arguments. The link is made visible only in
        // check mode.
        forgotPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.navigate(Screens.FORGOT_PASSWORD,null);
            }
        });
        return rootView;
    }

    /**
     * Takes the navigation callback from the host activity. The cast throws ClassCastException if
     * that activity does not implement NavigationListener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            listener = (NavigationListener) (Activity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Clearing the menu removes any items other components added, so none appear on this screen.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Each digit key runs the same steps. At length 4 it shows a toast and ignores the tap;
     * otherwise it appends the digit and repaints all four dots. Example: the buffer holds "12"
     * and 3 is tapped, giving "123", with dots 0 to 2 filled and dot 3 empty.
     */
    @Override
    public void onClick(View v) {
        int length;
        switch (v.getId()) {
            case R.id.txt_one:
                if (pinBuffer.length() >= 4) {
                    Toast.makeText(getContext(), "4 digit password", Toast.LENGTH_SHORT).show();
                } else {
                    pinBuffer.append("1");
                    for (int i = 0; i < 4; i++) {
                        if (i < pinBuffer.length())
                            pinImages[i].setImageResource(R.drawable.ic_pin_sucess);
                        else
                            pinImages[i].setImageResource(R.drawable.pwd_circle);
                    }
                }
                break;
            case R.id.txt_two:
                if (pinBuffer.length() >= 4) {
                    Toast.makeText(getContext(), "4 digit password", Toast.LENGTH_SHORT).show();
                } else {
                    pinBuffer.append("2");
                    for (int i = 0; i < 4; i++) {
                        if (i < pinBuffer.length())
                            pinImages[i].setImageResource(R.drawable.ic_pin_sucess);
                        else
                            pinImages[i].setImageResource(R.drawable.pwd_circle);
                    }
                }
                break;
            case R.id.txt_three:
                if (pinBuffer.length() >= 4) {
                    Toast.makeText(getContext(), "4 digit password", Toast.LENGTH_SHORT).show();
                } else {
                    pinBuffer.append("3");
                    for (int i = 0; i < 4; i++) {
                        if (i < pinBuffer.length())
                            pinImages[i].setImageResource(R.drawable.ic_pin_sucess);
                        else
                            pinImages[i].setImageResource(R.drawable.pwd_circle);
                    }
                }
                break;

            case R.id.txt_four:
                if (pinBuffer.length() >= 4) {
                    Toast.makeText(getContext(), "4 digit password", Toast.LENGTH_SHORT).show();
                } else {
                    pinBuffer.append("4");
                    for (int i = 0; i < 4; i++) {
                        if (i < pinBuffer.length())
                            pinImages[i].setImageResource(R.drawable.ic_pin_sucess);
                        else
                            pinImages[i].setImageResource(R.drawable.pwd_circle);
                    }
                }
                break;
            case R.id.txt_five:
                if (pinBuffer.length() >= 4) {
                    Toast.makeText(getContext(), "4 digit password", Toast.LENGTH_SHORT).show();
                } else {
                    pinBuffer.append("5");
                    for (int i = 0; i < 4; i++) {
                        if (i < pinBuffer.length())
                            pinImages[i].setImageResource(R.drawable.ic_pin_sucess);
                        else
                            pinImages[i].setImageResource(R.drawable.pwd_circle);

                    }
                }
                break;
            case R.id.txt_six:
                if (pinBuffer.length() >= 4) {
                    Toast.makeText(getContext(), "4 digit password", Toast.LENGTH_SHORT).show();
                } else {
                    pinBuffer.append("6");
                    for (int i = 0; i < 4; i++) {
                        if (i < pinBuffer.length())
                            pinImages[i].setImageResource(R.drawable.ic_pin_sucess);
                        else
                            pinImages[i].setImageResource(R.drawable.pwd_circle);
                    }
                }
                break;
            case R.id.txt_seven:
                if (pinBuffer.length() >= 4) {
                    Toast.makeText(getContext(), "4 digit password", Toast.LENGTH_SHORT).show();
                } else {
                    pinBuffer.append("7");
                    for (int i = 0; i < 4; i++) {
                        if (i < pinBuffer.length())
                            pinImages[i].setImageResource(R.drawable.ic_pin_sucess);
                        else
                            pinImages[i].setImageResource(R.drawable.pwd_circle);
                    }
                }
                break;
            case R.id.txt_eight:
                if (pinBuffer.length() >= 4) {
                    Toast.makeText(getContext(), "4 digit password", Toast.LENGTH_SHORT).show();
                } else {
                    pinBuffer.append("8");
                    for (int i = 0; i < 4; i++) {
                        if (i < pinBuffer.length())
                            pinImages[i].setImageResource(R.drawable.ic_pin_sucess);
                        else
                            pinImages[i].setImageResource(R.drawable.pwd_circle);
                    }
                }
                break;
            case R.id.txt_nine:
                if (pinBuffer.length() >= 4) {
                    Toast.makeText(getContext(), "4 digit password", Toast.LENGTH_SHORT).show();
                } else {
                    pinBuffer.append("9");
                    for (int i = 0; i < 4; i++) {
                        if (i < pinBuffer.length())
                            pinImages[i].setImageResource(R.drawable.ic_pin_sucess);
                        else
                            pinImages[i].setImageResource(R.drawable.pwd_circle);
                    }
                }
                break;
            case R.id.txt_zero:
                if (pinBuffer.length() >= 4) {
                    Toast.makeText(getContext(), "4 digit password", Toast.LENGTH_SHORT).show();
                } else {
                    pinBuffer.append("0");
                    for (int i = 0; i < 4; i++) {
                        if (i < pinBuffer.length())
                            pinImages[i].setImageResource(R.drawable.ic_pin_sucess);
                        else
                            pinImages[i].setImageResource(R.drawable.pwd_circle);
                    }
                }
                break;
            // OK does nothing until the buffer holds exactly four digits, except on the first
            // create-mode entry, which shows a toast when it is short.
            case R.id.txt_ok:
                if (settingPassword) {
                    // Captures the first entry, clears the dots and buffer, and asks for
                    // confirmation.
                    if (isFirstPin) {
                        if (pinBuffer.length() == 4) {
                            isFirstPin = false;
                            firstPin = pinBuffer.toString();
                            for (int i = 0; i < 4; i++)
                                pinImages[i].setImageResource(R.drawable.pwd_circle);
                            pinBuffer.setLength(0);
                            pinMessage.setVisibility(View.VISIBLE);
                            pinMessage.setText("Enter the pincode again to confirm");
                        } else {
                            Toast.makeText(getContext(), "4 digit password", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // A short confirmation is ignored silently and the buffer is kept, so the
                        // user can keep typing.
                        if (pinBuffer.length() != 4)
                            return;

                        // When both entries match, one row holding the PIN, question and answer is
                        // inserted, and then the static PIN is set, privateMode is turned on, and
                        // the private photos screen opens.
                        if (firstPin.equals(pinBuffer.toString())) {
                            PasswordRecord passwordRecord = new PasswordRecord(firstPin,
                                    selectedQuestion, securityAnswer);
                            SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
                            ContentValues values = new ContentValues();
                            values.put("pwd", passwordRecord.password);
                            values.put("squestion", passwordRecord.question);
                            values.put("sanswer", passwordRecord.answer);
                            writableDatabase.insert("tblpassword", null, values);
                            writableDatabase.close();
                            // Setting the static value means a later visit to this screen starts
                            // in check mode without reading the database here.
                            PrivatePhotoFragment.password = firstPin;
                            Toast.makeText(getContext(), "password set", Toast.LENGTH_SHORT).show();
                            MainActivity.privateMode = true;
                            listener.navigate(Screens.PRIVATE_PHOTOS, null);
                        } else {
                            Toast.makeText(getContext(), "Password Not match.", Toast.LENGTH_SHORT).show();
                            pinBuffer.setLength(0);
                            for (int i = 0; i < 4; i++) {
                                pinImages[i].setImageResource(R.drawable.pwd_circle);
                            }
                        }
                    }
                } else {
                    // Check mode: the entry must be four digits long and equal to the static PIN
                    // to turn on privateMode and open the private photos screen.
                    if (pinBuffer.toString().length() != 4)
                        return;
                    if (PrivatePhotoFragment.password.equals(pinBuffer.toString())) {
                        MainActivity.privateMode = true;
                        listener.navigate(Screens.PRIVATE_PHOTOS, null);
                    } else {
                        // A wrong PIN clears the buffer and every dot so the user starts the entry
                        // again.
                        Toast.makeText(getContext(), "Wrong Password.", Toast.LENGTH_SHORT).show();
                        pinBuffer.setLength(0);
                        for (int i = 0; i < 4; i++) {
                            pinImages[i].setImageResource(R.drawable.pwd_circle);
                        }
                    }
                }
                break;
            // Backspace removes the last digit and repaints the dots. Example: "123" becomes "12",
            // leaving dots 0 and 1 filled. An empty buffer does nothing.
            case R.id.btn_back:
                length = pinBuffer.length();
                if (length > 0) {
                    pinBuffer.delete(length - 1, length);
                    for (int i = 0; i < 4; i++) {
                        if (i < pinBuffer.length())
                            pinImages[i].setImageResource(R.drawable.ic_pin_sucess);
                        else
                            pinImages[i].setImageResource(R.drawable.pwd_circle);
                    }
                }
                break;
        }
    }
}
