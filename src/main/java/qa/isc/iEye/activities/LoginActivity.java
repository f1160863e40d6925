/*
 * Signs the user in through a chain of asynchronous requests. A first POST to Global.configAddress
 * returns the destination server address and database name. A second POST to that server
 * authenticates and saves the credentials. The company record and then the fleet tree are fetched,
 * and the main or alert screen is opened. Each step starts only from the previous step's success
 * callback and stores its result in Global, so later steps read Global.serverAddress and
 * Global.userModel set by earlier ones. Repeated failed logins reveal a captcha, and a language
 * spinner saves a new locale and recreates the screen.
 */
package qa.isc.iEye.activities;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.firebase.crash.FirebaseCrash;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import qa.isc.iEye.R;
import qa.isc.iEye.activities.base.BaseActivity;
import qa.isc.iEye.enums.Language;
import qa.isc.iEye.enums.MapType;
import qa.isc.iEye.enums.Permission;
import qa.isc.iEye.helpers.Captcha;
import qa.isc.iEye.helpers.Global;
import qa.isc.iEye.helpers.Helper;
import qa.isc.iEye.helpers.HttpAsyncPost;
import qa.isc.iEye.helpers.HttpAsyncTask;
import qa.isc.iEye.helpers.TextCaptcha;
import qa.isc.iEye.helpers.UiUtils;
import qa.isc.iEye.models.CompanyConfigurationModel;
import qa.isc.iEye.models.CompanyModel;
import qa.isc.iEye.models.ErrorModel;
import qa.isc.iEye.models.FilterModel;
import qa.isc.iEye.models.FleetModel;
import qa.isc.iEye.models.LoginModel;
import qa.isc.iEye.models.ResponseModel;
import qa.isc.iEye.models.UserModel;

/**
 * A login screen that offers login via username/password.
 */
public class LoginActivity extends BaseActivity {
    private AVLoadingIndicatorView loadingIndicator;
    /**
     * Current challenge, replaced by each createCaptcha call; the login button compares its answer
     * with the typed text, ignoring case.
     */
    Captcha captcha;
    EditText usernameText;
    EditText passwordText;
    ImageView imageViewCaptcha;
    LinearLayout captchaLayout;
    EditText captchaText;
    Button refreshButton;
    Button loginButton;
    /**
     * Failed-login counter, raised only in login's failure branch and compared with numberOfTries
     * to decide when the captcha appears.
     */
    int countOfTries;
    SharedPreferences sharedPreferences;
    Spinner spinner;
    private RelativeLayout loginView;
    /**
     * Takes focus just before a login request, so no input field keeps focus while the keyboard is
     * hidden.
     */
    EditText hiddenText;
    TextView copyrights;
    /**
     * Failure threshold read from the config XML by setGlobalValueFromXml; it becomes 3 if reading
     * that file throws.
     */
    int numberOfTries;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The preferences must be loaded before setDefaultLanguage reads the saved language. The
        // locale must be applied before setContentView, so the layout inflates with the chosen
        // language's resources.
        sharedPreferences = getSharedPreferences("UserSettings", MODE_PRIVATE);
        setDefaultLanguage();
        setContentView(R.layout.login);
        initialize();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears session globals every time the screen comes to the foreground, including right
        // after onCreate. Any user, company or fleet data in use later comes from a login that
        // finishes after this point.
        clearAllData();
    }

    /**
     * Login Layout initialization
     */
    void initialize() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
        }

        Global.IsLoggingEnabled = true;
        usernameText = findViewById(R.id.usernameText);
        passwordText = findViewById(R.id.passwordText);
        hiddenText = findViewById(R.id.hiddenText);
        loginButton = findViewById(R.id.loginButton);
        refreshButton = findViewById(R.id.refreshButton);
        captchaLayout = findViewById(R.id.captcha_layout);
        imageViewCaptcha = findViewById(R.id.imageViewCaptcha);
        captchaText = findViewById(R.id.editTextCaptcha);
        loadingIndicator = findViewById(R.id.loading_indicator);
        loginView = findViewById(R.id.login_view);

        //Drop Down List for languages
        String[] languages = getResources().getStringArray(R.array.language_arrays);
        // The adapter needs a List, so the resource array is copied into one.
        final List<String> languagesList = new ArrayList<>();
        Collections.addAll(languagesList, languages);

        spinner = findViewById(R.id.spinnerLanguages);
        MySpinnerAdapter dataAdapter = new MySpinnerAdapter(getApplicationContext(), R.layout.language_spinner_row, languagesList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Locale locale;
                // Entry 0 is the spinner's resting item and changes nothing; entries 1 and 2
                // switch to English and Arabic. changeLanguage recreates the activity.
                switch (position) {
                    case 0:
                        break;
                    case 1:
                        locale = new Locale("en");
                        Global.CurrentLanguage = Language.English;
                        changeLanguage(locale);
                        break;
                    case 2:
                        locale = new Locale("ar");
                        Global.CurrentLanguage = Language.Arabic;
                        changeLanguage(locale);
                        break;
                }
                // Returning to entry 0 lets the same language be picked again later. The listener
                // fires again for position 0, which is a no-op.
                if (position != 0) spinner.setSelection(0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // A previous successful login set isLoggedIn, so the saved credentials are replayed at
        // once and the loading indicator stays up. The default strings apply only if those keys
        // are absent. Otherwise the form is shown.
        if (sharedPreferences.getBoolean("isLoggedIn", false)) {
            String savedUsername = sharedPreferences.getString("userName", "user@mail.example");
            String savedPassword = sharedPreferences.getString("password", "PASSWORD_PLACEHOLDER");
            getLoginUrl(savedUsername, savedPassword);
        } else {
            UiUtils.showLoading(loadingIndicator, loginView, false);
        }
        // A captcha image is built up front, so one already exists when the layout becomes visible
        // after the numberOfTries-th failure.
        createCaptcha();
        setGlobalValueFromXml();

        copyrights = findViewById(R.id.copyRights);
        copyrights.setText(String.format(getString(R.string.copy_rights), Calendar.getInstance().get(Calendar.YEAR)));

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createCaptcha();
            }

        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFormValid()) {
                    hiddenText.requestFocus();
                    UiUtils.hideSoftKeyboard(v);
                    final String userName = usernameText.getText().toString();
                    final String password = passwordText.getText().toString();
                    // The captcha is checked only while its layout is visible. Both sides are
                    // lowercased, so a typed "ab3x" matches an answer of "aB3X". A mismatch shows
                    // an alert and sends no request.
                    if (captchaLayout.getVisibility() == View.VISIBLE) {
                        if (captcha.answer.toLowerCase().equals(captchaText.getText().toString().toLowerCase())) {
                            getLoginUrl(userName, password);
                        } else {
                            Helper.alert(getApplicationContext(), getString(R.string.captcha_error_message));
                        }

                    } else {
                        getLoginUrl(userName, password);
                    }
                }
            }
        });

    }

    /**
     * create captcha
     */

    void createCaptcha() {
        // Clears the previous answer, then builds a new 4-character challenge of numbers and
        // letters drawn at 550 by 100. The ImageView is resized to the bitmap's own width and
        // height.
        captchaText.setText("");
        captchaText.setFocusable(true);
        captcha = new TextCaptcha(550, 100, 4, TextCaptcha.TextOptions.NUMBERS_AND_LETTERS);
        imageViewCaptcha.setImageBitmap(captcha.image);
        imageViewCaptcha.setLayoutParams(new RelativeLayout.LayoutParams(captcha.width, captcha.height));
    }


    /**
     * get parameters from config file.
     */

    void setGlobalValueFromXml() {
        // Walks the parser events until END_DOCUMENT, reading the text of number_of_tries and
        // page_size start tags. page_size is parsed but its value is discarded, so a non-numeric
        // value there still throws. Any throwable, even one after number_of_tries was read, resets
        // the threshold to 3 and shows a toast.
        try {
            XmlResourceParser parser = getResources().getXml(R.xml.config);
            while (parser.getEventType() != XmlResourceParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlResourceParser.START_TAG) {
                    if (parser.getName().equals("number_of_tries"))
                        numberOfTries = Integer.parseInt(parser.nextText());
                    else if (parser.getName().equals("page_size"))
                        Integer.parseInt(parser.nextText());

                }
                // nextText leaves the parser on the element's end tag, so this next() continues
                // after the element instead of rereading it.
                parser.next();
            }
            parser.close();

        } catch (Throwable t) {
            numberOfTries = 3;
            Toast.makeText(LoginActivity.this, "Request failed: " + t.toString(), Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Get Login URL from API.
     *
     * @param userName - the username
     * @param password - the password
     */

    @SuppressLint("StaticFieldLeak")
    private void getLoginUrl(final String userName, final String password) {
        // The request chain starts only when Helper.isConnected reports a connection.
        if (Helper.isConnected(getApplicationContext())) {
            UiUtils.showLoading(loadingIndicator, loginView, true);
            try {
                LoginModel loginModel = new LoginModel();
                loginModel.setEmail(userName);
                loginModel.setPassword(password);
                // The same permission code is sent here and in login, so both requests ask for
                // tracking access.
                loginModel.setPermissionId(Permission.Tracking.getCode());
                String body = loginModel.toJson();
                new HttpAsyncPost(getApplicationContext(), body) {
                    @Override
                    protected void onPostExecute(ResponseModel responseModel) {
                        try {
                            // The destination address must be in Global.serverAddress before login
                            // runs, because login, getUserCompany and getFleets all build their
                            // URLs from it.
                            if (responseModel.isSuccess()) {
                                UserModel userModel = UserModel.fromJson(responseModel.getResponse());
                                Global.serverAddress = userModel.getDestinationServerAPIAddress();
                                login(userName, password, userModel.getDatabaseName());

                            } else {
                                UiUtils.showLoading(loadingIndicator, loginView, false);
                                ErrorModel error = ErrorModel.fromJson(responseModel.getResponse());
                                Helper.alert(getApplicationContext(), error.getMessage());
                            }
                        } catch (Exception exception) {
                            UiUtils.showLoading(loadingIndicator, loginView, false);
                            Helper.alert(getApplicationContext(), getString(R.string.server_error_message));
                        }
                    }
                }.execute(Global.configAddress + "Account/Login");


            } catch (Exception exception) {
                UiUtils.showLoading(loadingIndicator, loginView, false);
                Helper.alert(getApplicationContext(), exception.getMessage());
                FirebaseCrash.report(exception);
            }
        }

    }

    /**
     * get user information and check if account is valid or not.
     *
     * @param userName     - the username
     * @param password     - the password
     * @param databaseName - the database name
     */

    @SuppressLint("StaticFieldLeak")
    void login(final String userName, final String password, final String databaseName) {
        if (Helper.isConnected(getApplicationContext())) {
            try {
                LoginModel loginModel = new LoginModel();
                loginModel.setEmail(userName);
                loginModel.setPassword(password);
                loginModel.setDatabaseName(databaseName);
                loginModel.setPermissionId(Permission.Tracking.getCode());
                String body = loginModel.toJson();

                new HttpAsyncPost(getApplicationContext(), body) {
                    @Override
                    protected void onPostExecute(ResponseModel responseModel) {
                        try {
                            // On success the user model gets the database name and server address
                            // from the first step. The credentials and isLoggedIn are then stored,
                            // so the next onCreate logs in automatically.
                            if (responseModel.isSuccess()) {
                                Global.userModel = UserModel.fromJson(responseModel.getResponse());
                                Global.userModel.setDatabaseName(databaseName);
                                Global.userModel.setDestinationServerAPIAddress(Global.serverAddress);
                                Helper.getToken(getApplicationContext());
                                sharedPreferences.edit().putString("userName", userName).apply();
                                sharedPreferences.edit().putString("password", password).apply();
                                sharedPreferences.edit().putBoolean("isLoggedIn", true).apply();
                                getUserCompany();

                            } else {
                                UiUtils.showLoading(loadingIndicator, loginView, false);
                                ErrorModel error = ErrorModel.fromJson(responseModel.getResponse());
                                Helper.alert(getApplicationContext(), error.getMessage());
                                // Trace with numberOfTries = 3: the third failure shows the
                                // captcha with the image already built; the fourth and later
                                // failures replace it with a fresh one. Failures before the third
                                // only alert.
                                countOfTries++;
                                if (countOfTries == numberOfTries) {
                                    captchaLayout.setVisibility(View.VISIBLE);
                                    captchaText.requestFocus();
                                }
                                if (countOfTries > numberOfTries) {
                                    createCaptcha();
                                }

                            }
                        } catch (Exception exception) {
                            UiUtils.showLoading(loadingIndicator, loginView, false);
                            Helper.alert(getApplicationContext(), getString(R.string.server_error_message));
                            exception.printStackTrace();
                        }
                    }
                }.execute(Global.serverAddress + "Account/Login");

            } catch (Exception exception) {
                UiUtils.showLoading(loadingIndicator, loginView, false);
                Helper.alert(getApplicationContext(), exception.getMessage());
                FirebaseCrash.report(exception);
            }
        } else {
            // Offline at this step, the indicator is hidden so the form is usable again.
            UiUtils.showLoading(loadingIndicator, loginView, false);
        }

    }

    /**
     * get user's company and the initial location on the map.
     */

    @SuppressLint("StaticFieldLeak")
    void getUserCompany() {
        if (Helper.isConnected(getApplicationContext())) {
            new HttpAsyncTask(getApplicationContext()) {
                @Override
                protected void onPostExecute(ResponseModel responseModel) {
                    try {
                        // The company name is saved under "company", which clearAllData removes on
                        // the next resume.
                        if (responseModel.isSuccess()) {
                            Global.companyModel = CompanyModel.fromJson(responseModel.getResponse());
                            sharedPreferences.edit().putString("company", Global.companyModel.getName()).apply();
                            // If the configuration JSON or MapType.valueOf fails, defaults are
                            // used: fixed coordinates and a Google map. When the JSON parsed but
                            // the map type was unknown, the parsed model is kept and only its
                            // coordinates are overwritten.
                            try {
                                Global.companyConfigurationModel = CompanyConfigurationModel.fromJson(Global.companyModel.getConfiguration());
                                Global.mapType = MapType.valueOf(Global.companyConfigurationModel.getMapType());
                            } catch (Exception exception) {
                                if (Global.companyConfigurationModel == null) Global.companyConfigurationModel = new CompanyConfigurationModel();
                                Global.companyConfigurationModel.setCoordinates("51.26,25.28,8");
                                Global.mapType = MapType.Google;
                            }

                            // Fleets are requested only after the company and map settings are in
                            // Global, so the next screen finds both.
                            getFleets();
                        } else {
                            UiUtils.showLoading(loadingIndicator, loginView, false);
                            ErrorModel error = ErrorModel.fromJson(responseModel.getResponse());
                            Helper.alert(getApplicationContext(), error.getMessage());
                        }
                    } catch (Exception exception) {
                        UiUtils.showLoading(loadingIndicator, loginView, false);
                        Helper.alert(getApplicationContext(), getString(R.string.server_error_message));
                        exception.printStackTrace();
                    }
                }
            }.execute(Global.serverAddress + "Company/Get?id=" + Global.userModel.getCompanyId());
        }
    }

    /**
     * get all fleets.
     */

    @SuppressLint("StaticFieldLeak")
    void getFleets() {
        if (Helper.isConnected(getApplicationContext())) {
            // The filter limits the fleet tree to the signed-in user's company, user id and
            // departments.
            FilterModel filterModel = new FilterModel();
            filterModel.setCompanyId(Global.userModel.getCompanyId());
            filterModel.setUserId(Global.userModel.getId());
            filterModel.setDepartmentIds(Global.userModel.getDepartmentIds());
            String body = filterModel.toJson();

            new HttpAsyncPost(getApplicationContext(), body) {
                @Override
                protected void onPostExecute(ResponseModel responseModel) {
                    try {
                        if (responseModel.isSuccess()) {
                            Global.fleetModels = FleetModel.fromJson(responseModel.getResponse());
                            // Each top-level fleet is passed to Helper.adjustFleetLevel before any
                            // screen reads Global.fleetModels.
                            for (int i = 0; i < Global.fleetModels.size(); i++) {
                                Helper.adjustFleetLevel(Global.fleetModels.get(i));
                            }
                            // NotificationClick, set by NotificationActivity, sends the user to
                            // the alert list instead of the main screen. This activity is not
                            // finished in either case.
                            if (sharedPreferences.getBoolean("NotificationClick", false)) {
                                Intent intent = new Intent(getApplicationContext(), AlertActivity.class);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                            }

                        } else {
                            UiUtils.showLoading(loadingIndicator, loginView, false);
                            ErrorModel error = ErrorModel.fromJson(responseModel.getResponse());
                            Helper.alert(getApplicationContext(), error.getMessage());
                        }
                    } catch (Exception exception) {
                        UiUtils.showLoading(loadingIndicator, loginView, false);
                        Helper.alert(getApplicationContext(), getString(R.string.server_error_message));
                        exception.printStackTrace();
                    }
                }
            }.execute(Global.serverAddress + "Fleet/FullTree");
        }
    }

    /**
     * clear global variables.
     */

    void clearAllData() {
        // Only the "company" key is removed. The saved credentials and isLoggedIn stay, so
        // auto-login still happens on the next create.
        sharedPreferences.edit().remove("company").apply();
        Global.userModel = null;
        Global.companyModel = null;
        Global.fleetModels = null;
        Global.googleMapFragment = null;
        Global.companyConfigurationModel = null;
        Global.userCookieModel = null;
        Global.isMainActive = false;
    }

    /**
     * clear fields data
     */
    void clearFields() {
        usernameText.setText("");
        passwordText.setText("");
        captchaText.setText("");
    }

    /**
     * Set default language based on the saved preferences.
     */
    void setDefaultLanguage() {

        // Runs only while no language is set in Global, so a recreate after changeLanguage skips
        // it. Any saved value other than "en" maps to Arabic.
        if (Global.CurrentLanguage == null) {
            String lang = sharedPreferences.getString("language", "en");
            Global.CurrentLanguage = lang.contentEquals("en") ? Language.English : Language.Arabic;
            Locale locale = new Locale(lang);
            Locale.setDefault(locale);
            Configuration configuration = new Configuration();
            configuration.locale = locale;
            Resources resources = getResources();
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }


    /**
     * switch to the picked language.
     *
     * @param locale language type
     */
    public void changeLanguage(Locale locale) {
        Configuration config = getResources().getConfiguration();
        String lang = config.locale.getDisplayLanguage();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Only a locale whose language is "ar" selects Arabic; every other locale is stored and
        // applied as English.
        if ("ar".equals(locale.getLanguage())) {
            editor.putString("language", "ar");
            Global.CurrentLanguage = Language.Arabic;
        } else {
            editor.putString("language", "en");
            Global.CurrentLanguage = Language.English;
        }
        editor.apply();
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        Resources resources = getResources();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        // Rebuilds the activity so every view reloads its strings under the new locale. The new
        // instance starts with fresh fields.
        recreate();

    }

    /**
     * check if the inserted data is valid or not.
     *
     * @return boolean
     */

    boolean isFormValid() {
        // The username is checked first, and only the first empty field gets an error and focus.
        // The text is not trimmed, so a value of spaces passes.
        if (usernameText.getText().toString().isEmpty()) {
            usernameText.setError(getString(R.string.required_field));
            usernameText.requestFocus();
            return false;
        } else if (passwordText.getText().toString().isEmpty()) {
            passwordText.setError(getString(R.string.required_field));
            passwordText.requestFocus();
            return false;
        } else {
            return true;
        }


    }

    /**
     * Shows the language names in the spinner with the app's own row layout.
     */
    private class MySpinnerAdapter extends ArrayAdapter<String> {

        private List data;
        LayoutInflater inflater;

        private MySpinnerAdapter(Context context, int resource, List data) {
            super(context, resource, data);
            this.data = data;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        /**
         * Both the closed spinner and its drop-down list route here, so they share the same row
         * look.
         */
        private View getCustomView(int position, View convertView, ViewGroup parent) {
            String tab = getItem(position);
            View row = inflater.inflate(R.layout.language_spinner_row, parent, false);
            TextView name = row.findViewById(R.id.name);
            name.setText(tab);
            return row;
        }
    }

}
