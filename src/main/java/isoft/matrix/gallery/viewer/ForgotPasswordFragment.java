/*
 * Lets a user who answers the stored security question choose a new four-digit PIN. When the view
 * is created, it reads the first row of tblpassword and shows its question. The done button
 * compares the typed answer with the stored one, ignoring case, and a match swaps the question
 * layouts for the PIN pad. Digit and back keys edit pinBuffer and redraw four indicator images.
 * The OK key runs a two-step entry: the first four digits are kept in firstPin, the second entry
 * must equal them, and then the PIN is written to tblpassword and the listener is asked to
 * navigate.
 */
package isoft.matrix.gallery.viewer;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import isoft.matrix.gallery.navigation.NavigationListener;
import isoft.matrix.gallery.navigation.Screens;
import isoft.matrix.gallery.utility.GalleryDatabase;
import zenvitec.gallery.R;

public class ForgotPasswordFragment extends Fragment implements View.OnClickListener {


    Button doneButton;
    LinearLayout layoutForgot, layoutPasswordForgot, layoutBtnForgot;
    /**
     * Digits typed so far; the key handlers in onClick keep its length between 0 and 4.
     */
    StringBuilder pinBuffer;
    /**
     * True while the first of the two PIN entries is being typed. OK sets it to false once four
     * digits are taken, and nothing here sets it back, so after a mismatch only the confirmation
     * is retyped.
     */
    boolean isFirstEntry = true;
    /**
     * The first accepted entry, compared against the confirmation; it stays empty until OK is
     * pressed with four digits.
     */
    String firstPin = "";
    TextView pinMessage;
    /**
     * Indicator at index i shows the filled image when i is below pinBuffer's length, and the
     * empty circle otherwise.
     */
    ImageView[] pinImages = new ImageView[4];
    TextView titleView;
    /**
     * Opened in onCreateView; the same handle is used both for the initial query and for the final
     * update.
     */
    SQLiteDatabase database;
    /**
     * Taken from the first row of tblpassword; both stay null when the table has no rows.
     */
    String securityQuestion, securityAnswer;
    EditText questionInput, answerInput;
    /**
     * Assigned in onAttach and used only after a confirmed PIN is saved.
     */
    NavigationListener listener;


    /**
     * Asks the input method service to hide the soft keyboard for the window of the focused view.
     * When nothing has focus, getCurrentFocus returns null, and the resulting exception is caught
     * and printed, so callers may use it at any time.
     */
    public static void hideKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Options menu participation is requested here and again in onCreate.
     */
    public ForgotPasswordFragment() {
        setHasOptionsMenu(true);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v= inflater.inflate(R.layout.forgot_password_fragment, container, false);


        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_view);
        // Inflated with no parent because the action bar becomes its owner through setCustomView
        // below.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar, null);
        //assign the view to the actionbar
        titleView = (TextView) view.findViewById(R.id.txt_title_ac);
        titleView.setText("Forgot Password");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setCustomView(view);
        // Hides two sections of the shared custom action bar so that only the title shows on this
        // screen.
        view.findViewById(R.id.layout).setVisibility(View.GONE);
        view.findViewById(R.id.layout_multiselect_img).setVisibility(View.GONE);

        pinImages[0] = (ImageView) v.findViewById(R.id.img_one);
        pinImages[1] = (ImageView) v.findViewById(R.id.img_two);
        pinImages[2] = (ImageView) v.findViewById(R.id.img_three);
        pinImages[3] = (ImageView) v.findViewById(R.id.img_four);

        // All ten digit keys, OK and back share the onClick below, which dispatches on the view
        // ID.
        v.findViewById(R.id.txt_one).setOnClickListener(this);
        v.findViewById(R.id.txt_two).setOnClickListener(this);
        v.findViewById(R.id.txt_three).setOnClickListener(this);
        v.findViewById(R.id.txt_four).setOnClickListener(this);
        v.findViewById(R.id.txt_five).setOnClickListener(this);
        v.findViewById(R.id.txt_six).setOnClickListener(this);
        v.findViewById(R.id.txt_seven).setOnClickListener(this);
        v.findViewById(R.id.txt_eight).setOnClickListener(this);
        v.findViewById(R.id.txt_nine).setOnClickListener(this);
        v.findViewById(R.id.txt_zero).setOnClickListener(this);
        v.findViewById(R.id.txt_ok).setOnClickListener(this);
        v.findViewById(R.id.btn_back).setOnClickListener(this);


        // Starts empty each time the view is created, so the indicators and the buffer agree from
        // the start.
        pinBuffer = new StringBuilder();

        GalleryDatabase galleryDatabase = new GalleryDatabase(getContext());
        database = galleryDatabase.getReadableDatabase();

        doneButton = (Button) v.findViewById(R.id.btn_done);
        layoutForgot = (LinearLayout) v.findViewById(R.id.layout_forgot);
        layoutBtnForgot = (LinearLayout) v.findViewById(R.id.layout_btn_forgot);
        layoutPasswordForgot = (LinearLayout) v.findViewById(R.id.layout_password_forgot);
        pinMessage = (TextView) v.findViewById(R.id.txt_pin_msg);
        questionInput = (EditText) v.findViewById(R.id.edt_question);
        answerInput = (EditText) v.findViewById(R.id.edt_answer);

        // Only the first row is read. With an empty table, the question field stays blank and
        // securityQuestion and securityAnswer stay null.
        Cursor cursor = database.rawQuery("SELECT * FROM tblpassword", null);
        if (cursor != null && cursor.moveToFirst()) {
            securityQuestion = cursor.getString(cursor.getColumnIndex("squestion"));
            securityAnswer = cursor.getString(cursor.getColumnIndex("sanswer"));
            questionInput.setText(securityQuestion);
        }
        // A blank question means nothing was stored: the answer field is made non-focusable so it
        // cannot be typed into, and a toast tells the user.
        if (questionInput.getText().toString().equals("")) {
            answerInput.setFocusable(false);
            Toast.makeText(getContext(), "Security Question and Password not set.", Toast.LENGTH_SHORT).show();
        }
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The blank-question check comes first, so that when no row was found the
                // comparison with a null securityAnswer is never reached.
                if (questionInput.getText().toString().equals("")) {
                    Toast.makeText(getContext(), "Security Question and Password not set.", Toast.LENGTH_SHORT).show();
                } else if (answerInput.getText().toString().equals("")) {
                    Toast.makeText(getContext(), "Can not blank.", Toast.LENGTH_SHORT).show();
                } else if (securityAnswer.equalsIgnoreCase(answerInput.getText().toString())) {
                    // Correct answer: both question layouts are hidden and the PIN layout is
                    // shown, which makes the keypad below usable.
                    layoutBtnForgot.setVisibility(View.GONE);
                    layoutForgot.setVisibility(View.GONE);
                    layoutPasswordForgot.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(getContext(), "Answer is wrong, please try again.", Toast.LENGTH_SHORT).show();
                }
                // Runs after every branch, so the keyboard closes whether the answer was accepted,
                // empty or wrong.
                hideKeyboard(getActivity());
            }
        });
        return  v;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the hosting activity does not implement
        // NavigationListener; for a non-Activity context, listener stays null.
        if (context instanceof Activity) {
            listener = (NavigationListener) context;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items contributed by the activity or other fragments, so this screen shows no
        // menu entries.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each digit key works the same way: it appends its digit only while fewer than four
            // are stored, then redraws all four indicators. For example, with "12" stored,
            // pressing 3 gives "123", fills indicators 0 to 2 and leaves indicator 3 empty. A
            // fifth press only shows a toast.
            case R.id.txt_one:
                if (pinBuffer.length() < 4) {
                    pinBuffer.append("1");
                    for (int i = 0; i < 4; i++) {
                        if (i < pinBuffer.length()) {
                            pinImages[i].setImageResource(R.drawable.ic_pin_sucess);
                        } else {
                            pinImages[i].setImageResource(R.drawable.pwd_circle);
                        }
                    }
                } else {
                    Toast.makeText(getContext(), "4 digit password", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.txt_two:
                if (pinBuffer.length() < 4) {
                    pinBuffer.append("2");
                    for (int i = 0; i < 4; i++) {
                        if (i < pinBuffer.length()) {
                            pinImages[i].setImageResource(R.drawable.ic_pin_sucess);
                        } else {
                            pinImages[i].setImageResource(R.drawable.pwd_circle);
                        }
                    }
                } else {
                    Toast.makeText(getContext(), "4 digit password", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.txt_three:
                if (pinBuffer.length() < 4) {
                    pinBuffer.append("3");
                    for (int i = 0; i < 4; i++) {
                        if (i < pinBuffer.length()) {
                            pinImages[i].setImageResource(R.drawable.ic_pin_sucess);
                        } else {
                            pinImages[i].setImageResource(R.drawable.pwd_circle);
                        }
                    }
                } else {
                    Toast.makeText(getContext(), "4 digit password", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.txt_four:
                if (pinBuffer.length() < 4) {
                    pinBuffer.append("4");
                    for (int i = 0; i < 4; i++) {
                        if (i < pinBuffer.length()) {
                            pinImages[i].setImageResource(R.drawable.ic_pin_sucess);
                        } else {
                            pinImages[i].setImageResource(R.drawable.pwd_circle);
                        }
                    }
                } else {
                    Toast.makeText(getContext(), "4 digit password", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.txt_five:
                if (pinBuffer.length() < 4) {
                    pinBuffer.append("5");
                    for (int i = 0; i < 4; i++) {
                        if (i < pinBuffer.length()) {
                            pinImages[i].setImageResource(R.drawable.ic_pin_sucess);
                        } else {
                            pinImages[i].setImageResource(R.drawable.pwd_circle);
                        }
                    }
                } else {
                    Toast.makeText(getContext(), "4 digit password", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.txt_six:
                if (pinBuffer.length() < 4) {
                    pinBuffer.append("6");
                    for (int i = 0; i < 4; i++) {
                        if (i < pinBuffer.length()) {
                            pinImages[i].setImageResource(R.drawable.ic_pin_sucess);
                        } else {
                            pinImages[i].setImageResource(R.drawable.pwd_circle);
                        }
                    }
                } else {
                    Toast.makeText(getContext(), "4 digit password", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.txt_seven:
                if (pinBuffer.length() < 4) {
                    pinBuffer.append("7");
                    for (int i = 0; i < 4; i++) {
                        if (i < pinBuffer.length()) {
                            pinImages[i].setImageResource(R.drawable.ic_pin_sucess);
                        } else {
                            pinImages[i].setImageResource(R.drawable.pwd_circle);
                        }
                    }
                } else {
                    Toast.makeText(getContext(), "4 digit password", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.txt_eight:
                if (pinBuffer.length() < 4) {
                    pinBuffer.append("8");
                    for (int i = 0; i < 4; i++) {
                        if (i < pinBuffer.length()) {
                            pinImages[i].setImageResource(R.drawable.ic_pin_sucess);
                        } else {
                            pinImages[i].setImageResource(R.drawable.pwd_circle);
                        }
                    }
                } else {
                    Toast.makeText(getContext(), "4 digit password", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.txt_nine:
                if (pinBuffer.length() < 4) {
                    pinBuffer.append("9");
                    for (int i = 0; i < 4; i++) {
                        if (i < pinBuffer.length()) {
                            pinImages[i].setImageResource(R.drawable.ic_pin_sucess);
                        } else {
                            pinImages[i].setImageResource(R.drawable.pwd_circle);
                        }
                    }
                } else {
                    Toast.makeText(getContext(), "4 digit password", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.txt_zero:
                if (pinBuffer.length() < 4) {
                    pinBuffer.append("0");
                    for (int i = 0; i < 4; i++) {
                        if (i < pinBuffer.length()) {
                            pinImages[i].setImageResource(R.drawable.ic_pin_sucess);
                        } else {
                            pinImages[i].setImageResource(R.drawable.pwd_circle);
                        }
                    }
                } else {
                    Toast.makeText(getContext(), "4 digit password", Toast.LENGTH_SHORT).show();
                }
                break;
            // Removes the last digit and redraws; pressing back with an empty buffer does nothing.
            // For example, "1234" becomes "123" and indicator 3 returns to the empty circle.
            case R.id.btn_back:
                int length = pinBuffer.length();
                if (length > 0) {
                    pinBuffer.delete(length - 1, length);
                    for (int i = 0; i < 4; i++) {
                        if (i < pinBuffer.length()) {
                            pinImages[i].setImageResource(R.drawable.ic_pin_sucess);
                        } else {
                            pinImages[i].setImageResource(R.drawable.pwd_circle);
                        }
                    }
                }
                break;


            // OK handles two phases selected by isFirstEntry: first taking the new PIN, then
            // confirming it.
            case R.id.txt_ok:
                if (isFirstEntry) {
                    // The first phase accepts exactly four digits; anything shorter only shows a
                    // toast and keeps the buffer.
                    if (pinBuffer.length() == 4) {
                        isFirstEntry = false;
                        firstPin = pinBuffer.toString();
                        Toast.makeText(getContext(), "password", Toast.LENGTH_SHORT).show();
                        for (int i = 0; i < 4; i++) {
                            pinImages[i].setImageResource(R.drawable.pwd_circle);
                        }
                        // The buffer and indicators are cleared so the confirmation is typed from
                        // nothing, and the message below prompts for it.
                        pinBuffer.setLength(0);
                        pinMessage.setVisibility(View.VISIBLE);
                        pinMessage.setText("Enter the pincode again to confirm");
                    } else {
                        Toast.makeText(getContext(), "4 digit password", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // In the confirmation phase, pressing OK with fewer than four digits does
                    // nothing at all, not even a toast.
                    if (pinBuffer.length() == 4) {
                        // With first entry "1234", confirming "1234" saves the PIN, while "1243"
                        // clears the buffer and indicators but keeps firstPin, so only the
                        // confirmation must be retyped.
                        if (firstPin.equals(pinBuffer.toString())) {
                            ContentValues contentPWD = new ContentValues();
                            contentPWD.put("pwd", firstPin);
                            // A null where clause updates every row of tblpassword, setting its
                            // pwd column to the new PIN.
                            database.update("tblpassword", contentPWD, null, null);
                            // Stores the new PIN in PrivatePhotoFragment's static password field
                            // as well as in the table.
                            PrivatePhotoFragment.password = firstPin;
                            Toast.makeText(getContext(), "password set", Toast.LENGTH_SHORT).show();
                            // Hands control to the navigation listener with the SET_PASSWORD
                            // screen and no extra argument.
                            listener.navigate(Screens.SET_PASSWORD, null);
                        } else {
                            Toast.makeText(getContext(), "Password Not match.", Toast.LENGTH_SHORT).show();
                            pinBuffer.setLength(0);
                            for (int i = 0; i < 4; i++) {
                                pinImages[i].setImageResource(R.drawable.pwd_circle);
                            }
                        }

                    }
                }
                break;
        }
    }


}
