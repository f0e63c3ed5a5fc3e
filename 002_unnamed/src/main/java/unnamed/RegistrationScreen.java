/*
 * Runs the sign-up, sign-in, forgot-password and profile-edit flows of one canvas screen, using
 * native MIDP TextBox, List and Form screens to collect each value. Four static flags (selectMode,
 * loginMode, forgotMode, profileMode) pick the mode, and paintImage, onKeyPressed, showSoftKeys
 * and onCommand each branch on them, so setting a flag and calling repaintScreen changes the whole
 * screen. Soft-key labels reach onCommand, which validates input with validateForm and sends
 * requests through RequestSender, while commands from the native screens come back through
 * commandAction, which returns the display to the canvas. Server replies arrive in loadData, which
 * parses the stream for the current mode and copies accepted values into AppController's string
 * table.
 */
package unnamed;

import com.rennevan.autumn.main.AppController;
import com.rennevan.autumn.main.MainMidlet;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class RegistrationScreen extends BaseScreen
  implements CommandListener, ScheduleListener
{
  /**
   * Display names for the state picker. The state row is only counted, drawn and stored when
   * string-table slot 14 equals "India". The chosen entry's text, not its index, is saved, and
   * loadFields later matches against that text.
   */
  private String[] states = {
    "Andhra Pradesh",
    "Arunachal Pradesh",
    "Assam",
    "Bihar",
    "Chhattisgarh",
    "Goa",
    "Gujarat",
    "Haryana",
    "Himachal Pradesh",
    "Jammu and Kashmir",
    "Jharkhand",
    "Karnataka",
    "Kerala",
    "Madhya Pradesh",
    "Maharashtra",
    "Manipur",
    "Meghalaya",
    "Mizoram",
    "Nagaland",
    "Orissa",
    "Punjab",
    "Rajasthan",
    "Sikkim",
    "Tamil Nadu",
    "Tripura",
    "Uttarakhand",
    "Uttar Pradesh",
    "West Bengal",
    "Other" };

  /**
   * Set when the Register soft key starts a submission; this class only ever sets it to true.
   */
  public boolean registering = false;
  private List stateList = null;

  private TextBox phoneBox = null;

  private TextBox emailBox = null;

  private TextBox nameBox = null;

  private TextBox ageBox = null;

  private TextBox userNameBox = null;

  private TextBox passwordBox = null;

  private TextBox confirmPasswordBox = null;

  private List genderList = null;
  private String[] genders = { "Male", "Female" };

  private String[] yesNoOptions = { "Yes", "No" };
  private ChoiceGroup privacyGroup;
  private StringItem privacyNotice;
  private Form privacyForm = null;
  private Form optionForm = null;
  private String[] options = null;
  private ChoiceGroup optionGroup = null;
  /**
   * True while the alternative-user-name form built by loadData is showing, so the next Ok in
   * commandAction copies the chosen option into the user-name box and clears this flag.
   */
  private boolean optionPending;
  private Command okCommand;
  /**
   * Connection handed in through setLoader. loadData's sign-in and registration paths and
   * clearState stop it by clearing m_bRunning and then drop the reference.
   */
  private ConnectionThread pendingTask = null;
  private Command backCommand;
  public boolean finished = false;

  /**
   * State text sent with a request. onCommand fills it from stateList only when slot 14 equals
   * "India", on Update and on the Register path that skips the early validation; otherwise it
   * stays empty.
   */
  private String selectedState = "";
  /**
   * Makes submitForm send an update instead of a registration, and tells loadData that the success
   * reply has no leading string for slot 2; it is reset after a successful update.
   */
  private boolean profileUpdate = false;
  /**
   * Set when a successful sign-in or registration shows the splash form because cached data
   * exists; the next Ok soft key then goes back and clears it.
   */
  private boolean awaitingOk = false;
  public boolean submitted = false;
  /**
   * Focused row of the profile form, ranging from 0 to fieldCount. Rows 0 to 9 are name, age,
   * gender, phone, email, user name, password, confirmation, state and privacy, in the same order
   * in paintImage and openCurrentField.
   */
  private int cursor = 0;
  private int highlightColor = 0;
  /**
   * Number of form rows, counted up in the constructor: 10 when the state row is used, 9
   * otherwise. onKeyPressed tests for 9 to jump over row 8.
   */
  private int fieldCount = 0;

  private ListScroller scroller;

  /**
   * pageCount, firstVisible, scrollRange and scrollOffset stay zero until the first full form
   * paint sets them. paintImage shifts every row by rowHeight times (firstVisible minus
   * scrollOffset), and onKeyPressed moves scrollOffset by one per key.
   */
  private int pageCount = 0;
  private int scrollOffset = 0;
  private int firstVisible = 0;
  private int scrollRange = 0;

  /**
   * Vertical pitch of one form row: bold font height plus 5, the same amount paintImage adds after
   * each row as height + 3 + 2.
   */
  private int rowHeight = AppController.getInstance().getBoldFont().getHeight() + 5;
  /**
   * Example: with a content height of 180 and a bold font 14 pixels high, this is (180 - 5) / 19 -
   * 1 = 8. onKeyPressed only starts moving scrollOffset once the cursor reaches this row.
   */
  private int visibleRows = (getContentHeight() - 5) / (AppController.getInstance().getBoldFont().getHeight() + 5) - 1;
  /**
   * The mode flags are static and shared by every instance, so a mode set on one instance is still
   * in force for the next; the constructor only clears selectMode, and only when a user name is
   * stored.
   */
  private static boolean profileMode = false;
  /**
   * Step used below unfocused menu entries in select mode; paintImage adds 2 more.
   */
  private int smallRowHeight = AppController.getInstance().getPlainFont().getHeight() + 3;
  private static boolean selectMode = true;
  private String[] menuItems = { "Sign Up", "Sign In" };
  /**
   * Select-mode choice: 0 leads selectMenuItem to the profile form, 1 to the login form.
   */
  private int menuIndex;
  /**
   * Login-screen focus: 0 is the user name, 1 the password, 2 the Forgot Password link.
   * onKeyPressed keeps it within 0..2.
   */
  private int loginIndex;
  private static boolean loginMode = false;
  private TextBox loginUserBox = null;
  private TextBox loginPasswordBox = null;
  private Form forgotForm;
  private Command sendCommand;
  private ChoiceGroup recoveryTypeGroup;
  private String[] recoveryOptions = { "User Name", "Email Address" };

  private static boolean forgotMode = false;
  private TextField recoveryField;
  /**
   * lineSpacing + 2 equals rowHeight, and paintImage divides the content height by it to get the
   * ListScroller page size.
   */
  private int lineSpacing = AppController.getInstance().getBoldFont().getHeight() + 3;

  public RegistrationScreen()
  {
    // Each command is one shared object that commandAction tests by identity, so every native
    // screen must add these same instances.
    this.okCommand = new Command("Ok", 4, 1);

    this.backCommand = new Command("Back", 2, 1);

    this.sendCommand = new Command("Send", 1, 1);

    AppController.getInstance();
    AppController.getInstance();
    // Name and age start from string-table slots 9 and 10, so an existing profile is prefilled.
    String tempStr = AppController.getInstance().stringTable.getValue(9);
    this.nameBox = new TextBox("Name:", tempStr, 80, 0);
    this.nameBox.addCommand(this.okCommand);
    this.nameBox.setCommandListener(this);
    // fieldCount grows by one for each form row, ending at 10 with the state row or 9 without it.
    this.fieldCount += 1;

    tempStr = AppController.getInstance().stringTable.getValue(10);
    this.ageBox = new TextBox("Age:", tempStr, 3, 2);
    this.genderList = new List("Gender:", 1, this.genders, null);

    this.ageBox.addCommand(this.okCommand);
    this.ageBox.setCommandListener(this);
    this.fieldCount += 1;

    this.genderList.addCommand(this.okCommand);
    this.genderList.setCommandListener(this);
    this.fieldCount += 1;

    this.phoneBox = new TextBox("Phone Number*:", "", 15, 3);
    this.phoneBox.addCommand(this.okCommand);
    this.phoneBox.setCommandListener(this);
    this.fieldCount += 1;
    // Slot 0 holds the stored phone number and is only used when AppController has no phone number
    // of its own.
    tempStr = AppController.getInstance().stringTable.getValue(0);

    // a known phone number is shown read-only
    if ((AppController.getInstance().getPhone() != null) && (!AppController.getInstance().getPhone().equals("")))
    {
      this.phoneBox.setString(AppController.getInstance().getPhone());
      this.phoneBox.setConstraints(131072);
    }
    else if ((tempStr != null) && (!tempStr.equals("")))
    {
      this.phoneBox.setString(tempStr);
      this.phoneBox.setConstraints(131072);
    }
    tempStr = AppController.getInstance().stringTable.getValue(1);

    this.emailBox = new TextBox("Email Address*:", tempStr, 80, 1);
    this.emailBox.addCommand(this.okCommand);
    this.emailBox.setCommandListener(this);
    this.fieldCount += 1;

    this.stateList = new List("State:", 1, this.states, null);

    // The state list is always built, but it only gets the Ok command and a row count when slot 14
    // is "India". Without that, fieldCount stays one short and the form skips row 8.
    if (AppController.getInstance().stringTable.getValue(14) != null)
      if (AppController.getInstance().stringTable.getValue(14).equals("India"))
      {
        this.stateList.addCommand(this.okCommand);
        this.stateList.setCommandListener(this);
        this.fieldCount += 1;
      }

    this.userNameBox = new TextBox("User Name*:", "", 80, 0);
    tempStr = AppController.getInstance().stringTable.getValue(12);

    // A stored user name is locked with the same constraint as a known phone number, and
    // openCurrentField then refuses to open the box.
    if (!tempStr.equals(""))
    {
      this.userNameBox.setString(tempStr);
      this.userNameBox.setConstraints(131072);
    }

    this.userNameBox.addCommand(this.okCommand);
    this.userNameBox.setCommandListener(this);
    this.fieldCount += 1;

    // Both password boxes start from slot 7, so a stored password already passes the match check
    // in validateForm.
    tempStr = AppController.getInstance().stringTable.getValue(7);
    this.passwordBox = new TextBox("Password*:", tempStr, 80, 65536);
    this.passwordBox.addCommand(this.okCommand);
    this.passwordBox.setCommandListener(this);
    this.fieldCount += 1;

    this.confirmPasswordBox = new TextBox("Conf. Password*:", tempStr, 80, 65536);
    this.confirmPasswordBox.addCommand(this.okCommand);
    this.confirmPasswordBox.setCommandListener(this);
    this.fieldCount += 1;

    this.privacyGroup = new ChoiceGroup("Option", 1, this.yesNoOptions, null);

    this.privacyNotice = new StringItem("Use this information for privacy purposes", "By submitting this form , I am granting my acceptance to the terms and conditions listed on the CricketCompanion website.");

    this.privacyForm = new Form("Privacy purpose:");
    this.privacyForm.append(this.privacyNotice);
    this.privacyForm.append(this.privacyGroup);
    this.privacyForm.addCommand(this.okCommand);
    this.privacyForm.setCommandListener(this);
    // The privacy form is the last counted row.
    this.fieldCount += 1;
    // The login boxes are separate from the registration boxes and carry both Ok and Back. Outside
    // forgot mode, commandAction handles either one by just returning to the canvas.
    this.loginUserBox = new TextBox("User Name*:", "", 30, 0);
    this.loginPasswordBox = new TextBox("Password*:", "", 30, 65536);
    this.loginUserBox.addCommand(this.okCommand);
    this.loginUserBox.addCommand(this.backCommand);
    this.loginUserBox.setCommandListener(this);
    this.loginPasswordBox.addCommand(this.okCommand);
    this.loginPasswordBox.addCommand(this.backCommand);
    this.loginPasswordBox.setCommandListener(this);

    // A stored user name skips the Sign Up / Sign In menu and opens the profile form directly,
    // unless another static mode flag is still set.
    String userName = AppController.getInstance().stringTable.getValue(12);

    if ((userName != null) && (!userName.equals(""))) {
      selectMode = false;
    }
    this.forgotForm = new Form("Forgot Password");
    this.forgotForm.append("Please enter a registered UserName or email address to retrieve your account details with Cricket Companion.");
    this.recoveryField = new TextField("Enter UserName or Email*", "", 80, 0);
    this.forgotForm.append(this.recoveryField);
    this.forgotForm.addCommand(this.sendCommand);
    this.forgotForm.addCommand(this.backCommand);
    this.forgotForm.setCommandListener(this);
    // Index 0 of this group means the field holds a user name and index 1 an email address.
    // commandAction turns these into request types 1 and 2.
    this.recoveryTypeGroup = new ChoiceGroup("", 1, this.recoveryOptions, null);
    this.forgotForm.append(this.recoveryTypeGroup);
  }

  /**
   * Refills every native field from the string table and moves the form cursor back to the first
   * row. The phone box is locked again when slot 0 holds a number. The gender, state and privacy
   * pickers are set by matching their stored text against the option arrays, falling back to index
   * 0 when nothing has matched yet.
   */
  public final void loadFields()
  {
    this.cursor = 0;

    int yesno = 0;
    String temp = AppController.getInstance().stringTable.getValue(0);

    if ((temp != null) && (!temp.equals(""))) {
      this.phoneBox.setString(temp);
      this.phoneBox.setConstraints(131072);
    } else {
      this.phoneBox.setString(AppController.getInstance().stringTable.getValue(0));
    }
    this.emailBox.setString(AppController.getInstance().stringTable.getValue(1));
    this.nameBox.setString(AppController.getInstance().stringTable.getValue(9));
    this.ageBox.setString(AppController.getInstance().stringTable.getValue(10));

    for (int i = 0; i < this.genders.length; i++) {
      if (this.genders[i].equals(AppController.getInstance().stringTable.getValue(6)))
        yesno = i;
    }
    this.genderList.setSelectedIndex(yesno, true);

    this.userNameBox.setString(AppController.getInstance().stringTable.getValue(12));

    this.passwordBox.setString(AppController.getInstance().stringTable.getValue(7));

    if (AppController.getInstance().stringTable.getValue(14) != null)
    {
      if (AppController.getInstance().stringTable.getValue(14).equals("India"))
      {
        for (int i = 0; i < this.states.length; i++)
          if (this.states[i].equals(AppController.getInstance().stringTable.getValue(15)))
          {
            yesno = i;
            break;
          }
        this.stateList.setSelectedIndex(yesno, true);
      }
    }

    for (int i = 0; i < this.yesNoOptions.length; i++)
    {
      if (this.yesNoOptions[i].equals(AppController.getInstance().stringTable.getValue(28)))
      {
        yesno = i;
        break;
      }
    }
    this.privacyGroup.setSelectedIndex(yesno, true);
  }

  /**
   * Records the connection fetching this screen's reply, so loadData or clearState can stop it.
   */
  public final void setLoader(ConnectionThread conn)
  {
    this.pendingTask = conn;
  }

  /**
   * Handles commands from the native screens and alerts. Ok and Back clear the canvas's dialogOpen
   * flag and show the canvas again. Send checks the forgot-password entry and fires the request.
   * The alert dismiss command returns to the forgot form so the entry can be corrected.
   */
  public final void commandAction(Command command, Displayable displayable)
  {
    if (command == this.okCommand)
    {
      // The option form shares okCommand, so this flag is what tells its Ok apart from a text
      // box's Ok.
      if (this.optionPending)
      {
        this.optionPending = false;
        String option = this.optionGroup.getString(this.optionGroup.getSelectedIndex());
        this.userNameBox.setString(option);
      }

      // paintImage reads every box's text at draw time, so the redraw shows the edited value.
      // onKeyPressed ignores keys until that redraw clears needsRepaint.
      this.needsRepaint = true;
      AppController.getInstance().canvas.dialogOpen = false;
      AppController.getInstance().display.setCurrent(AppController.getInstance().canvas);
      return;
    }if (command == this.backCommand)
    {
      // Back from the forgot form lands on the login screen; from the login boxes it only returns
      // to the canvas.
      if (forgotMode) {
        forgotMode = false;
        loginMode = true;
        this.title = "Login";
      }
      AppController.getInstance().canvas.dialogOpen = false;
      AppController.getInstance().display.setCurrent(AppController.getInstance().canvas);
      return;
    }if (command == this.sendCommand)
    {
      if (this.recoveryField.getString().equals(""))
      {
        Alert alerts = new Alert("Error", "Please enter User Name or Email Address.", null, AlertType.ERROR);

        // This screen is the alert's listener, so dismissing the alert reaches the DISMISS branch
        // below and reopens the forgot form.
        alerts.setTimeout(-2);
        alerts.setCommandListener(this);
        AppController.getInstance().display.setCurrent(alerts);
        return;
      }if ((this.recoveryTypeGroup.getSelectedIndex() == 1) && ((this.recoveryField.getString().indexOf("@") == -1) || (this.recoveryField.getString().substring(this.recoveryField.getString().indexOf("@")).indexOf(".") == -1)))
      {
        Alert alerts = new Alert("Error", "Please enter a valid Email Address.", null, AlertType.ERROR);

        alerts.setTimeout(-2);
        alerts.setCommandListener(this);
        AppController.getInstance().display.setCurrent(alerts);
        return;
      }if (this.recoveryTypeGroup.getSelectedIndex() == 0)
        RequestSender.requestForgotPassword(this, 1, this.recoveryField.getString());
      else {
        // Type 1 sends the entry as a user name, type 2 as an email address.
        RequestSender.requestForgotPassword(this, 2, this.recoveryField.getString());
      }
    }
    else if (command == Alert.DISMISS_COMMAND)
      AppController.getInstance().display.setCurrent(this.forgotForm);
  }

  /**
   * Shared message for any missing starred field, shown through the calendar form with action 5
   * like the other validation errors.
   */
  private static void showMandatoryError()
  {
    AppController.getInstance().getCalendarForm().show(5, "Error", "Fields with * are mandatory.", true);
  }

  /**
   * Checks the form in a fixed order and stops at the first failure, showing one error. Phone,
   * email and name must be non-empty; the phone may not hold # or * after its first character; the
   * email needs an @ with a dot after it; the trimmed user name and password need at least 3
   * characters; the passwords must match exactly; a non-empty age must be above 0. The phone and
   * email checks read the boxes directly, not the arguments.
   */
  private boolean validateForm(String phone, String email, String name, String age, String unName, String pwd, String cpwd)
  {
    boolean result = true;

    if ((!phone.equals("")) && (!email.equals("")) && (!name.equals("")))
      if ((this.phoneBox.getString().indexOf("#") > 0) || (this.phoneBox.getString().indexOf("*") > 0))
      {
        AppController.getInstance().getCalendarForm().show(5, "Error", "Phone number is invalid.", true);
        result = false;
      }
      else if ((this.emailBox.getString().indexOf("@") != -1) && (this.emailBox.getString().substring(this.emailBox.getString().indexOf("@")).indexOf(".") != -1))
      {
        if (unName.trim().equals(""))
        {
          showMandatoryError();
          result = false;
        }
        else if (unName.trim().length() < 3)
        {
          AppController.getInstance().getCalendarForm().show(5, "Error", "User Name is too short.", true);
          result = false;
        }
        else if (pwd.trim().length() < 3)
        {
          AppController.getInstance().getCalendarForm().show(5, "Error", "Password is too short.", true);
          result = false;
        }
        else if ((pwd.trim().equals("")) || (cpwd.trim().equals("")))
        {
          // Only a blank confirmation gets here, because a blank password has already failed the
          // length check above as too short.
          showMandatoryError();
          result = false;
        }
        else if (!pwd.equals(cpwd))
        {
          AppController.getInstance().getCalendarForm().show(5, "Error", "Passwords do not match.", true);
          result = false;
        }
        else if ((!age.equals("")) && (Integer.parseInt(age) <= 0))
        {
          // Reached for an age of 0 or below. Text that is not a number makes Integer.parseInt
          // throw out of this method instead.
          AppController.getInstance().getCalendarForm().show(5, "Error", "Age is invalid.", true);
          result = false;
        }
      }
      else
      {
        AppController.getInstance().getCalendarForm().show(5, "Error", "Email Address is invalid.", true);
        result = false;
      }
    else
    {
      showMandatoryError();
      result = false;
    }

    // The options are "Yes" and "No", and neither equals "Y", so this test always holds. The
    // selected privacy answer is stored in slot 28 whether or not validation passed.
    if ((!this.yesNoOptions[this.privacyGroup.getSelectedIndex()].equals("Y")) || (this.yesNoOptions[this.privacyGroup.getSelectedIndex()].equals("y")))
    {
      AppController.getInstance().stringTable.setValue(this.yesNoOptions[this.privacyGroup.getSelectedIndex()], 28);
    }

    return result;
  }

  /**
   * Parses a server reply according to the mode flags: forgot-password replies, sign-in replies
   * carrying the stored profile, or registration and update replies. Every reply starts with an
   * int status, where 1 means success. A failure carries an action code, a headline and a content
   * string, shown through the calendar form or an alert. Values are read from the stream in
   * sequence, so the reads must follow the reply's field order exactly.
   */
  public final void loadData(InputStream istrm)
  {
    StreamReader reader = new StreamReader();

    if (forgotMode)
    {
      try
      {
        int status = reader.readInt(istrm);

        if (status == 1)
        {
          // On success the message is shown, and the screen returns to login mode with the exit
          // form set on the canvas.
          int action = reader.readInt(istrm);
          String headlineText = reader.readString(istrm);
          String contentText = reader.readString(istrm);
          AppController.getInstance().getCalendarForm().show(action, headlineText, contentText, true);
          loginMode = true;
          forgotMode = false;

          AppController.getInstance().display.setCurrent(AppController.getInstance().canvas);
          AppController.getInstance().canvas.setScreen(AppController.getInstance().exitForm);
          AppController.getInstance().dataSet = null;
        }
        else
        {
          // The action code is read only to move past it in the stream. The texts go into an alert
          // whose dismissal reopens the forgot form through commandAction.
          reader.readInt(istrm);
          String headlineText = reader.readString(istrm);
          String contentText = reader.readString(istrm);

          Alert alerts = new Alert(headlineText, contentText, null, AlertType.ERROR);

          alerts.setTimeout(-2);
          alerts.setCommandListener(this);
          AppController.getInstance().display.setCurrent(alerts);
        }
      }
      catch (Exception ioe)
      {
        // A read failure leaves forgot mode and returns to the login screen.
        loginMode = true;
        forgotMode = false;
        this.title = "Login";

        AppController.getInstance().display.setCurrent(AppController.getInstance().canvas);
        AppController.getInstance().getCalendarForm().show(5, "Info", "Password could not be sent. Please retry later.", true);
      }

      return;
    }if (loginMode)
    {
      try
      {
        int status = reader.readInt(istrm);

        if (status == 1)
        {
          // The first flag guards one string that is read only to keep the stream aligned; the
          // second flag guards the profile block.
          int r = reader.readInt(istrm);

          if (r == 1)
            reader.readString(istrm);
          r = reader.readInt(istrm);

          if (r == 1)
          {
            // Profile fields arrive in this fixed order, with age as an int. userName goes to slot
            // 2 and fullName to slot 12, and the password fills both slots 7 and 8.
            String userName = reader.readString(istrm);
            String fullName = reader.readString(istrm);
            String pwd = reader.readString(istrm);
            String name = reader.readString(istrm);
            String phone = reader.readString(istrm);
            String email = reader.readString(istrm);
            String gender = reader.readString(istrm);
            int age = reader.readInt(istrm);
            String state = reader.readString(istrm);
            String privacy =  reader.readString(istrm);
            
            AppController.getInstance().stringTable.setValue(userName, 2);
            AppController.getInstance().stringTable.setValue(fullName, 12);
            AppController.getInstance().stringTable.setValue(phone, 0);
            AppController.getInstance().stringTable.setValue(email, 1);
            AppController.getInstance().stringTable.setValue(pwd, 7);
            AppController.getInstance().stringTable.setValue(pwd, 8);
            AppController.getInstance().stringTable.setValue("" + age, 10);
            AppController.getInstance().stringTable.setValue(gender, 6);
            AppController.getInstance().stringTable.setValue(name, 9);
            AppController.getInstance().stringTable.setValue(state, 15);
            AppController.getInstance().stringTable.setValue(privacy, 28);
            
            // The registration boxes take the credentials just typed on the login screen, so the
            // password and its confirmation match for a later Update.
            this.userNameBox.setString(this.loginUserBox.getString());
            this.passwordBox.setString(this.loginPasswordBox.getString());
            this.confirmPasswordBox.setString(this.loginPasswordBox.getString());
            // The phone text is set while the box has constraint 3, and only afterwards locked
            // with 131072. This leaves it read-only, like the constructor's known number.
            this.phoneBox.setConstraints(3);
            this.phoneBox.setString(phone);
            this.phoneBox.setConstraints(131072);

            this.ageBox.setString(age + "");
            this.nameBox.setString(name);
            this.emailBox.setString(email);
          }

          // Success switches to profile mode, so the next paint shows the filled form, with the
          // Update soft key when the slot 12 value is not blank.
          AppController.getInstance().getCalendarForm().show(5, "Success", "You have successfully logged to Cricket Companion.", true);
          loginMode = false;
          selectMode = false;
          profileMode = true;
          this.title = "Profile";
          repaintScreen();

          // With cached data, the splash form is shown and awaitingOk sets up the Ok soft key to
          // go back. Otherwise a waiting caller gets the network client screen.
          if (AppController.getInstance().hasCachedData)
          {
            this.awaitingOk = true;
            AppController.getInstance().isWaiting = false;
            AppController.getInstance().display.setCurrent(AppController.getInstance().getSplashForm().buildForm());
          }
          else if (AppController.getInstance().isWaiting)
          {
            AppController.getInstance().isWaiting = false;
            AppController.getInstance().canvas.setScreen(AppController.getInstance().getNetworkClient());
            AppController.getInstance().dataSet = null;
          }
        }
        else
        {
          // A failed sign-in shows the server's message and keeps this screen on the canvas.
          int action = reader.readInt(istrm);
          String headlineText = reader.readString(istrm);
          String contentText = reader.readString(istrm);
          AppController.getInstance().getCalendarForm().show(action, headlineText, contentText, true);
          AppController.getInstance().canvas.setScreen(this);
        }
      }
      catch (Exception e)
      {
        // Any read error stops the event queue and re-enters whichever mode menuIndex selects,
        // because selectMenuItem clears selectMode again straight away.
        if (AppController.getInstance().eventQueue != null) {
          AppController.getInstance().eventQueue.stop();
        }
        AppController.getInstance().getCalendarForm().show(5, "Info", "SignIn failed. Please retry later.", true);
        selectMode = true;
        selectMenuItem();
      }
      finally
      {
        // Runs for every sign-in outcome, so the connection thread is always told to stop.
        if (this.pendingTask != null)
        {
          this.pendingTask.m_bRunning = false;
          this.pendingTask = null;
        }
      }

      return;
    }

    try
    {
      // From here on the reply is a registration or profile-update result.
      AppController.getInstance().releaseImages();
      int status = reader.readInt(istrm);

      if (status == 1)
      {
        // Only a new registration's reply carries this leading string, which is stored in slot 2.
        if (!this.profileUpdate)
        {
          String result = reader.readString(istrm);
          AppController.getInstance().stringTable.setValue(result, 2);
        }
        this.submitted = false;
        // On success the typed values become the stored profile. The user-name box is then locked,
        // so a later update cannot change it.
        AppController.getInstance().stringTable.setValue("yes", 23);

        AppController.getInstance().stringTable.setValue(this.nameBox.getString(), 9);
        AppController.getInstance().stringTable.setValue(this.phoneBox.getString(), 0);
        AppController.getInstance().stringTable.setValue(this.emailBox.getString(), 1);
        AppController.getInstance().stringTable.setValue(this.userNameBox.getString(), 12);
        AppController.getInstance().stringTable.setValue(this.passwordBox.getString(), 7);
        AppController.getInstance().stringTable.setValue(this.passwordBox.getString(), 8);

        this.userNameBox.setConstraints(131072);

        if (this.ageBox != null)
          AppController.getInstance().stringTable.setValue(this.ageBox.getString(), 10);
        if (this.genderList != null)
          AppController.getInstance().stringTable.setValue(this.genderList.getString(this.genderList.getSelectedIndex()), 6);
        // An empty state text is not stored, so the previous slot 15 value stays.
        if ((this.stateList != null) && (!this.stateList.getString(this.stateList.getSelectedIndex()).equals("")))
          AppController.getInstance().stringTable.setValue(this.stateList.getString(this.stateList.getSelectedIndex()), 15);
        MainMidlet.isRegistered = true;

        if (this.pendingTask != null)
        {
          this.pendingTask.m_bRunning = false;
          this.pendingTask = null;
        }
        AppController.getInstance().getLoadingOverlay().clearState();

        AppController.getInstance().stringTable.setValue(this.yesNoOptions[this.privacyGroup.getSelectedIndex()], 28);

        System.gc();
        Runtime.getRuntime().gc();

        // The message depends on profileUpdate, which is reset here so a later Register is not
        // treated as an update.
        if (!this.profileUpdate)
          AppController.getInstance().getCalendarForm().show(5, "Info", "You have been registered successfully", true);
        else
        {
          AppController.getInstance().getCalendarForm().show(5, "Info", "Your profile has been updated successfully", true);
          this.profileUpdate = false;
        }

        // The exit form is set on the canvas first; cached data or a waiting caller may then put
        // another screen on top.
        AppController.getInstance().canvas.setScreen(AppController.getInstance().exitForm);

        if (AppController.getInstance().hasCachedData)
        {
          this.awaitingOk = true;
          AppController.getInstance().isWaiting = false;
          AppController.getInstance().display.setCurrent(AppController.getInstance().getSplashForm().buildForm());
        }
        else if (AppController.getInstance().isWaiting)
        {
          AppController.getInstance().isWaiting = false;
          AppController.getInstance().canvas.setScreen(AppController.getInstance().getNetworkClient());
        }
        AppController.getInstance().getLoadingOverlay().clearState();

        return;
      }

      AppController.getInstance().getLoadingOverlay().clearState();

      // Failure replies carry an action code, a headline and a content string, and some action
      // codes add more fields after them.
      int action = reader.readInt(istrm);
      String headlineText = reader.readString(istrm);
      String contentText = reader.readString(istrm);

      // the server offers alternative user names to pick from
      if (action == 29)
      {
        // The option list arrives as an int count followed by that many strings. optionPending
        // makes this form's Ok copy the chosen name into the user-name box.
        this.optionPending = true;
        this.optionForm = new Form(headlineText);
        this.optionForm.append(contentText);
        int size1 = reader.readInt(istrm);
        this.options = new String[size1];
        for (int size2 = 0; size2 < size1; size2++)
          this.options[size2] = reader.readString(istrm);
        this.optionGroup = new ChoiceGroup("Option", 1, this.options, null);
        this.optionForm.append(this.optionGroup);
        this.optionForm.addCommand(this.okCommand);
        this.optionForm.setCommandListener(this);

        AppController.getInstance().display.setCurrent(this.optionForm);
      }
      else
      {
        // Actions 12 and 22 each carry one more string, read here into AppController.pendingUrl or
        // the canvas status text before the message is shown.
        if (action == 12)
          AppController.pendingUrl = reader.readString(istrm);
        else if (action == 22)
          AppController.getInstance().canvas.statusText = reader.readString(istrm);
        AppController.getInstance().getCalendarForm().show(action, headlineText, contentText, true);
      }

      if (this.pendingTask != null)
      {
        this.pendingTask.m_bRunning = false;
        this.pendingTask = null;
      }

      System.gc();
      Runtime.getRuntime().gc();

      return;
    }
    catch (Exception e)
    {
      // A malformed reply stops the connection and clears the phone and user-name boxes.
      // Constraints 3 and 0, the ones the constructor gave these boxes, unlock them so both can be
      // typed again.
      if (this.pendingTask != null)
      {
        this.pendingTask.m_bRunning = false;
        this.pendingTask = null;
      }

      AppController.getInstance().getLoadingOverlay().clearState();
      this.phoneBox.setString("");
      this.phoneBox.setConstraints(3);
      this.userNameBox.setString("");
      this.userNameBox.setConstraints(0);
    }
  }

  /**
   * Stops and drops any pending connection and sets AppController.lastSyncTime back to 0.
   */
  public final void clearState()
  {
    if (this.pendingTask != null)
    {
      this.pendingTask.m_bRunning = false;
      this.pendingTask = null;
    }
    AppController.getInstance().lastSyncTime = 0L;
  }

  /**
   * Sets the two soft-key labels from the mode, checking forgot, select and login mode in that
   * order; onCommand matches these exact strings. In the profile form the left key reads Register
   * when slot 12 is blank or the literal text "null", and Update otherwise.
   */
  public final void showSoftKeys()
  {
    if (forgotMode)
      AppController.getInstance().canvas.setSoftKeys("Send", "Back", true);
    else if (selectMode)
      AppController.getInstance().canvas.setSoftKeys("Select", "Back", true);
    else if (loginMode)
      AppController.getInstance().canvas.setSoftKeys("Login", "Back", true);
    else
    {
      String name = AppController.getInstance().stringTable.getValue(12).trim();
      if ((name.equals("")) || (name.equals("null")))
        AppController.getInstance().canvas.setSoftKeys("Register", "Back", true);
      else
        AppController.getInstance().canvas.setSoftKeys("Update", "Back", true);
    }
  }

  public final void paint(Graphics g)
  {
  }

  /**
   * Moves focus using the canvas's game actions and opens the focused entry on action 8. Keys are
   * dropped while a dialog is open, while the loading overlay is busy or while a redraw is still
   * pending, so each key press moves at most one row per drawn frame.
   */
  protected final void onKeyPressed(int keyCode)
  {
    if ((AppController.getInstance().canvas.dialogOpen) || (AppController.getInstance().getLoadingOverlay().busy) || (this.needsRepaint)) {
      return;
    }
    if (loginMode)
    {
      // Action 1 moves focus up and action 6 moves it down over the three login entries, clamped
      // to 0..2.
      switch (AppController.getInstance().canvas.getGameAction(keyCode))
      {
      case 1:
        if (this.loginIndex > 0)
        {
          this.loginIndex -= 1;
          repaintScreen();
        }
        return;
      case 6:
        if (this.loginIndex < 2)
        {
          this.loginIndex += 1;
          repaintScreen();
        }
        return;
      case 8:
        openCurrentField();
        return;
      }
    }else if (selectMode)
    {
      // The menu has two entries, so up and down set menuIndex directly and only redraw when it
      // changes.
      switch (AppController.getInstance().canvas.getGameAction(keyCode))
      {
      case 1:
        if (this.menuIndex != 0)
        {
          this.menuIndex = 0;
          this.needsRepaint = true;
          AppController.getInstance().canvas.refresh();
        }
        break;
      case 6:
        if (this.menuIndex != 1)
        {
          this.menuIndex = 1;
          this.needsRepaint = true;
          AppController.getInstance().canvas.refresh();
        }
        break;
      // Action 8 picks the entry; the cases after it are empty, so falling through into them does
      // nothing.
      case 8:
        selectMenuItem();
      case 2:
      case 3:
      case 4:
      case 5:
      case 7: } return;
    }

    switch (AppController.getInstance().canvas.getGameAction(keyCode))
    {
    case 1:
      // Scrolled case: scrollOffset steps back one row only while the cursor is above visibleRows,
      // which moves every row down by rowHeight in paintImage. The ListScroller moves up only once
      // the cursor passes its firstIndex.
      if ((this.scrollRange > 0) && (this.scrollOffset > this.firstVisible))
      {
        if (this.cursor < this.visibleRows) {
          this.scrollOffset -= 1;
        }
        if (this.cursor > 0)
        {
          this.cursor -= 1;

          // skip the state row when it is not shown
          if ((this.fieldCount == 9) && (this.cursor == 8))
            this.cursor -= 1;
          if (this.cursor < this.scroller.firstIndex) {
            this.scroller.scrollUp();
          }
        }
        repaintScreen();
      }
      else if (this.cursor > 0)
      {
        // Unscrolled case: the cursor and the ListScroller move up together.
        this.cursor -= 1;
        this.scroller.scrollUp();
        repaintScreen();
      }
      return;
    case 6:
      // scrollOffset starts at firstVisible and may grow until it reaches pageCount, and it only
      // advances once the cursor has reached visibleRows. Example: with visibleRows 8, cursor 8
      // and scrollOffset equal to firstVisible 9, scrollOffset becomes 10, and the next layout
      // starts at 5 - rowHeight, above the top.
      if ((this.scrollRange > 0) && (this.scrollOffset < this.pageCount))
      {
        if ((this.cursor >= this.visibleRows) && (this.cursor < this.fieldCount)) {
          this.scrollOffset += 1;
        }
        if (this.cursor < this.fieldCount)
        {
          this.cursor += 1;
          // The first test is already covered by the third; the scroller moves only when the
          // cursor reaches its endIndex and the list is scrollable.
          if ((this.cursor >= this.scroller.endIndex - 1) && (this.scroller.scrollable) && (this.cursor >= this.scroller.endIndex))
          {
            this.scroller.scrollDown();
          }
          // skip the state row when it is not shown
          if ((this.fieldCount == 9) && (this.cursor == 8))
            this.cursor += 1;
        }
        this.needsRepaint = true;
        AppController.getInstance().canvas.refresh();
      }
      else
      {
        // Without scrolling, the cursor stops at fieldCount; break leaves the switch and the
        // method with no redraw.
        if (this.cursor >= this.fieldCount)
          break;
        this.cursor += 1;
        this.scroller.scrollDown();
        this.needsRepaint = true;

        getOwner().refresh();
      }
      return;
    case 8:
      // Action 8 opens the native screen for the focused row; the empty cases after it make the
      // fall-through do nothing.
      openCurrentField();
    case 2:
    case 3:
    case 4:
    case 5:
    case 7:
    }
  }

  /**
   * Dispatches the soft-key labels set by showSoftKeys and by dialogs. Labels it does not know are
   * passed to the canvas's handleCommand.
   */
  protected final void onCommand(String label) {
    if (label.equals("Register"))
    {
      AppController.getInstance().getCalendarForm().show(28, "Wait", "Please wait...", true);
      this.registering = true;

      // The early validation runs only when there is neither a stored user name in slot 12 nor a
      // phone number from AppController. submitForm validates again in every case, so a first-time
      // entry is checked twice.
      String userName = AppController.getInstance().stringTable.getValue(12).trim();

      if ((userName == null) || (userName.equals("")))
        userName = AppController.getInstance().getPhone();

      if ((userName == null) || (userName.equals("")))
      {
        String phone = this.phoneBox.getString();
        String email = this.emailBox.getString();
        String name = this.nameBox.getString();
        String age = this.ageBox.getString();
        String unName = this.userNameBox.getString();
        String pwd = this.passwordBox.getString();
        String cpwd = this.confirmPasswordBox.getString();
        this.genderList.getString(this.genderList.getSelectedIndex());

        if (!validateForm(phone, email, name, age, unName, pwd, cpwd)) {
          return;
        }
      }
      else
      {
        // With a known user name or phone, the state text is captured here before submitting.
        if ((AppController.getInstance().stringTable.getValue(14) != null) && (AppController.getInstance().stringTable.getValue(14).equals("India")))
        {
          this.selectedState = this.stateList.getString(this.stateList.getSelectedIndex());
        }
      }
      submitForm();
    }
    else if (label.equals("Select"))
    {
      selectMenuItem();
    }
    else if (label.equals("Update"))
    {
      // Update always captures the state and submits as a profile update; loadData clears
      // profileUpdate again after a successful update.
      this.submitted = false;

      AppController.getInstance().getCalendarForm().show(28, "Wait", "Please wait...", true);

      if ((AppController.getInstance().stringTable.getValue(14) != null) && (AppController.getInstance().stringTable.getValue(14).equals("India")))
      {
        this.selectedState = this.stateList.getString(this.stateList.getSelectedIndex());
      }
      this.profileUpdate = true;
      submitForm();
    }
    else if (label.equals("Back"))
    {
      // Back from forgot mode sets loginMode, so the next block also runs and one press goes all
      // the way to the Sign Up / Sign In menu.
      if (forgotMode)
      {
        loginMode = true;
        forgotMode = false;
        this.title = "Login";
        repaintScreen();
      }

      if (loginMode)
      {
        profileMode = false;
        loginMode = false;
        selectMode = true;
        this.title = "Login";
        repaintScreen();
      }
      else if (profileMode)
      {
        profileMode = false;
        loginMode = false;

        // In the profile form, with no stored user name Back returns to the menu; otherwise the
        // exit dialog is shown and the data set dropped.
        if (AppController.getInstance().stringTable.getValue(12).equals(""))
        {
          selectMode = true;
          this.title = "Login";
          AppController.getInstance().eventQueue.stop();
          repaintScreen();
        }
        else
        {
          AppController.getInstance().showExitDialog();
          AppController.getInstance().dataSet = null;
        }
      }
      else
      {
        // Outside every mode, Back stops the event queue and leaves: it goes back when cached data
        // exists, hands over to the network client when a caller is waiting, and otherwise shows
        // the exit form.
        AppController.getInstance().eventQueue.stop();

        if (AppController.getInstance().hasCachedData)
        {
          AppController.getInstance().getAlertForm().exitRequested = true;
          AppController.getInstance().goBack();
        }
        else if (AppController.getInstance().isWaiting)
        {
          AppController.getInstance().isWaiting = false;
          AppController.getInstance().canvas.setScreen(AppController.getInstance().getNetworkClient());
        }
        else
        {
          AppController.getInstance().canvas.setScreen(AppController.getInstance().exitForm);
        }
      }
    } else if (label.equals("No"))
    {
      // No clears the cached-data and waiting flags before going back, so the checks in this class
      // that test them no longer fire.
      AppController.getInstance().getAlertForm().exitRequested = true;
      AppController.getInstance().hasCachedData = false;
      AppController.getInstance().isWaiting = false;
      AppController.getInstance().canvas.dialogOpen = false;
      AppController.getInstance().goBack();
    }
    else if (label.equals("Yes"))
    {
      AppController.getInstance().canvas.dialogOpen = false;
      repaintScreen();
    }
    else if (label.equals("Login"))
    {
      // Both login fields must hold text that TextUtil.isBlank does not reject before the sign-in
      // request is sent.
      if ((!TextUtil.isBlank(this.loginUserBox.getString())) && (!TextUtil.isBlank(this.loginPasswordBox.getString())))
      {
        RequestSender.signIn(this, this.loginUserBox.getString(), this.loginPasswordBox.getString(), "&fb=N");
      }
      else
      {
        AppController.getInstance().getCalendarForm().show(5, "Error", "Please provide your Cricket Companion UserName and Password.", true);

        repaintScreen();
      }
    }
    else if (label.equals("Ok"))
    {
      // Ok only goes back when awaitingOk was set by a successful sign-in or registration with
      // cached data. In every case the dialog flag is cleared and the screen redrawn.
      if ((AppController.getInstance().hasCachedData) && (this.awaitingOk))
      {
        AppController.getInstance().getAlertForm().exitRequested = true;
        AppController.getInstance().hasCachedData = false;
        this.awaitingOk = false;
        AppController.getInstance().goBack();
      }
      AppController.getInstance().canvas.dialogOpen = false;
      repaintScreen();
    }
    else {
      AppController.getInstance().canvas.handleCommand(label);
    }
  }

  /**
   * In select mode, turns menuIndex into profile or login mode and redraws. In login mode, the
   * Forgot Password entry (loginIndex 2) opens the forgot form; otherwise a sign-in is sent when
   * both login fields hold text. Does nothing in any other mode.
   */
  private void selectMenuItem() {
    if (selectMode)
    {
      selectMode = false;

      if (this.menuIndex == 0)
      {
        profileMode = true;
        this.title = "Profile";
      }
      else {
        loginMode = true;
        this.title = "Login";
      }
      showSoftKeys();
      repaintScreen();
      return;
    }

    if (loginMode)
    {
      if (this.loginIndex > 1)
      {
        loginMode = false;
        forgotMode = true;
        AppController.getInstance().display.setCurrent(this.forgotForm);

        return;
      }

      if ((!TextUtil.isBlank(this.loginUserBox.getString())) && (!TextUtil.isBlank(this.loginPasswordBox.getString())))
      {
        RequestSender.signIn(this, this.loginUserBox.getString(), this.loginPasswordBox.getString(), "&fb=N");
      }
      else
      {
        AppController.getInstance().getCalendarForm().show(5, "Error", "Please provide your Cricket Companion UserName and Password.", true);

        AppController.getInstance().menuOpen = false;
        repaintScreen();
      }
    }
  }

  /**
   * Collects every field and, if validateForm passes, sends either a registration or a
   * basic-profile update depending on profileUpdate. The state comes from selectedState, not
   * directly from the list.
   */
  private void submitForm()
  {
    String phone = this.phoneBox.getString();
    String email = this.emailBox.getString();
    String name = this.nameBox.getString();
    String age = this.ageBox.getString();
    String unName = this.userNameBox.getString();
    String pwd = this.passwordBox.getString();
    String cpwd = this.confirmPasswordBox.getString();
    String gender = this.genderList.getString(this.genderList.getSelectedIndex());

    String privacy = this.yesNoOptions[this.privacyGroup.getSelectedIndex()];

    String state = this.selectedState;

    if (validateForm(phone, email, name, age, unName, pwd, cpwd))
    {
      if (!this.profileUpdate)
      {
        RequestSender.registerUser(this, name, age, gender, phone, email, unName, pwd, privacy, state);

        // After a registration is sent, a pending alerts flag is consumed and the alert dialog
        // shown.
        if (AppController.getInstance().hasAlerts)
        {
          AppController.getInstance().hasAlerts = false;
          AppController.getInstance().getAlertDialog().show();
        }
      }
      else
      {
        RequestSender.updateBasicProfile(this, name, age, gender, phone, email, unName, pwd, privacy, state);
      }
    }
  }

  /**
   * Marks the screen dirty and asks the canvas to redraw. paintImage skips drawing while
   * needsRepaint is false, and onKeyPressed ignores keys while it is true.
   */
  private void repaintScreen() {
    this.needsRepaint = true;
    AppController.getInstance().canvas.refresh();
  }

  /**
   * Draws the current mode and always returns the canvas's back buffer, but only redraws when
   * needsRepaint is set. The select and login branches draw fixed lists. The form branch lays out
   * nine or ten rows top to bottom at rowHeight intervals, shifted by the scroll state, and on its
   * first run works out the scroll values from the finished layout.
   */
  protected final Image paintImage(Graphics g)
  {
    if (selectMode)
    {
      if (this.needsRepaint)
      {
        // Stops the queue that the form branch fills with a floating label, before the menu is
        // drawn.
        AppController.getInstance().eventQueue.stop();

        AppController.drawBackground(g);

        int y = 5;
        for (int i = 0; i < this.menuItems.length; i++)
        {
          // The focused entry gets a highlight bar and a step of bold font height plus 5; other
          // entries are clipped and step by smallRowHeight plus 2.
          if (i == this.menuIndex)
          {
            AppController.getInstance().drawHighlightRect(g, 0, y, getContentWidth(), g.getFont().getHeight() + 4);

            TextUtil.drawText(this.menuItems[i], 2, y + 1, g);
            y += AppController.getInstance().getBoldFont().getHeight() + 3 + 2;
          }
          else
          {
            AppController.getInstance().drawBackgroundRect(g, 0, y, getContentWidth(), g.getFont().getHeight() + 4);

            g.setClip(2, y, getContentWidth() - 10, g.getFont().getHeight() + 2);

            TextUtil.drawText(this.menuItems[i], 2, y + 1, g);
            g.setClip(0, 0, getContentWidth(), getContentHeight());
            y += this.smallRowHeight + 2;
          }
        }

        this.needsRepaint = false;
      }
      return AppController.getInstance().canvas.backBuffer;
    }
    if (loginMode)
    {
      if (this.needsRepaint)
      {
        // XOR with true flips the flag, which is true here, to false.
        this.needsRepaint = (this.needsRepaint ^ true);
        AppController.drawBackground(g);

        int width = getContentWidth() - 10;
        int y = 10;

        setRowColor(g, 0, this.loginIndex);
        g.drawString("User Name", 1, y + 1, 0);
        y += g.getFont().getHeight() + 5;
        g.drawRect(8, y, width, g.getFont().getHeight());
        AppController.getInstance().drawTextField(g, 7, y - 1, this.loginUserBox.getString(), false, width - 3);
        y += g.getFont().getHeight() + 2;

        setRowColor(g, 1, this.loginIndex);
        g.drawString("Password", 1, y + 1, 0);
        y += g.getFont().getHeight() + 5;
        g.drawRect(8, y, width, g.getFont().getHeight());
        AppController.getInstance().drawTextField(g, 7, y - 1, this.loginPasswordBox.getString(), true, width - 3);
        y += g.getFont().getHeight() + 5;
        // Focus index 2 gives the Forgot Password link the same focus colour that setRowColor uses
        // for the fields.
        if (this.loginIndex == 2) {
          AppController.getInstance();
          g.setColor(5425663);
        } else {
          AppController.getInstance();
          g.setColor(3889560);
        }
        g.drawString("Forgot Password", 1, y + 1, 0);
      }
      return AppController.getInstance().canvas.backBuffer;
    }

    try
    {
      if (!this.needsRepaint) {
        return AppController.getInstance().canvas.backBuffer;
      }
      // Starts at 5 and moves up by rowHeight for each step that scrollOffset is ahead of
      // firstVisible. Both are 0 on the first paint, so that layout starts at 5.
      int y1 = 5 + this.rowHeight * (this.firstVisible - this.scrollOffset);
      FloatingLabel label = null;
      AppController.getInstance().eventQueue.stop();

      int stringWidth = 0;
      int boxWidth = 74;

      if (this.scroller == null) {
        // Built on the first form paint, with one entry per counted row and a page size of content
        // height over rowHeight; for example 200 / 19 gives 10 rows.
        this.scroller = new ListScroller(this.fieldCount, getContentHeight(), getContentHeight() / (this.lineSpacing + 2));
      }
      // leave room for the scroll bar
      if (this.scroller.scrollable) {
        boxWidth = 70;
      }

      this.needsRepaint = false;

      AppController.drawBackground(g);

      g.setFont(AppController.getInstance().getBoldFont());
      // The label column is as wide as "Phone*:" in the bold font. Every input box starts 3 pixels
      // to its right, and longer labels are clipped to this width.
      stringWidth = g.getFont().stringWidth("Phone*:");
      setRowColor(g, 0, this.cursor);
      g.drawRect(stringWidth + 3, y1, boxWidth, g.getFont().getHeight() + 3);

      AppController.getInstance().drawTextField(g, stringWidth + 4, y1 + 1, this.nameBox.getString(), false, boxWidth - 3);

      g.drawString("Name:", 1, y1 + 1, 0);

      y1 += g.getFont().getHeight() + 3 + 2;
      setRowColor(g, 1, this.cursor);
      g.drawRect(stringWidth + 3, y1, boxWidth, g.getFont().getHeight() + 3);

      g.drawString("Age:", 1, y1 + 1, 0);
      AppController.getInstance().drawTextField(g, stringWidth + 4, y1 + 1, this.ageBox.getString(), false, boxWidth - 3);

      y1 += g.getFont().getHeight() + 3 + 2;
      setRowColor(g, 2, this.cursor);
      g.drawRect(stringWidth + 3, y1, boxWidth, g.getFont().getHeight() + 3);

      AppController.getInstance().drawTextField(g, stringWidth + 4, y1 + 1, this.genderList.getString(this.genderList.getSelectedIndex()), false, boxWidth - 3);

      g.drawString("Sex:", 1, y1 + 1, 0);

      y1 += g.getFont().getHeight() + 3 + 2;
      setRowColor(g, 3, this.cursor);
      g.drawRect(stringWidth + 3, y1, boxWidth, g.getFont().getHeight() + 3);

      AppController.getInstance().drawTextField(g, stringWidth + 4, y1 + 1, this.phoneBox.getString(), false, boxWidth - 3);

      g.drawString("Phone*:", 1, y1 + 1, 0);

      y1 += g.getFont().getHeight() + 3 + 2;
      setRowColor(g, 4, this.cursor);
      g.drawRect(stringWidth + 3, y1, boxWidth, g.getFont().getHeight() + 3);
      AppController.getInstance().drawTextField(g, stringWidth + 4, y1 + 1, this.emailBox.getString(), false, boxWidth - 3);

      g.drawString("Email*:", 1, y1 + 1, 0);

      y1 += g.getFont().getHeight() + 3 + 2;
      setRowColor(g, 5, this.cursor);
      g.drawRect(stringWidth + 3, y1, boxWidth, g.getFont().getHeight() + 3);

      AppController.getInstance().drawTextField(g, stringWidth + 4, y1 + 1, this.userNameBox.getString(), false, boxWidth - 3);

      // a focused label too long for its column is shown as a floating label
      if (5 == this.cursor)
      {
        // At most one floating label exists per paint. It is placed 17 pixels below the row's text
        // line and added to the event queue after all rows are drawn.
        int height = g.getFont().getHeight();
        Font font = g.getFont();
        AppController.getInstance();
        label = new FloatingLabel("Username*:", 1, y1 + 1 + 17, stringWidth - 2, height, font, 5425663, (byte)0);
      }
      else
      {
        g.setClip(0, y1, stringWidth, g.getFont().getHeight() + 1);

        g.drawString("Username*:", 1, y1 + 1, 0);
        g.setClip(0, y1, getContentWidth(), getContentHeight());
      }

      y1 += g.getFont().getHeight() + 3 + 2;
      setRowColor(g, 6, this.cursor);
      g.drawRect(stringWidth + 3, y1, boxWidth, g.getFont().getHeight() + 3);

      AppController.getInstance().drawTextField(g, stringWidth + 4, y1 + 1, this.passwordBox.getString(), true, boxWidth - 3);

      if (6 == this.cursor)
      {
        int height = g.getFont().getHeight();
        Font font = g.getFont();
        AppController.getInstance();
        label = new FloatingLabel("Password*:", 1, y1 + 1 + 17, stringWidth - 2, height, font, 5425663, (byte)0);
      }
      else
      {
        g.setClip(0, y1, stringWidth, g.getFont().getHeight() + 1);

        g.drawString("Password*:", 1, y1 + 1, 0);
        g.setClip(0, y1, getContentWidth(), getContentHeight());
      }

      y1 += g.getFont().getHeight() + 3 + 2;
      setRowColor(g, 7, this.cursor);
      g.drawRect(stringWidth + 3, y1, boxWidth, g.getFont().getHeight() + 3);

      AppController.getInstance().drawTextField(g, stringWidth + 4, y1 + 1, this.confirmPasswordBox.getString(), true, boxWidth - 3);

      if (7 == this.cursor)
      {
        int height = g.getFont().getHeight();
        Font font = g.getFont();
        AppController.getInstance();
        label = new FloatingLabel("Conf. Password*:", 1, y1 + 1 + 17, stringWidth - 2, height, font, 5425663, (byte)0);
      }
      else
      {
        g.setClip(0, y1, stringWidth, g.getFont().getHeight() + 1);

        g.drawString("Conf. Password*:", 1, y1 + 1, 0);
        g.setClip(0, y1, getContentWidth(), getContentHeight());
      }

      // The state row is drawn only for the "India" setting, which is also what adds it to
      // fieldCount. Without it the privacy row moves up but keeps index 9, which matches the
      // cursor skip in onKeyPressed.
      if ((AppController.getInstance().stringTable.getValue(14) != null) && (AppController.getInstance().stringTable.getValue(14).equals("India")))
      {
        y1 += g.getFont().getHeight() + 3 + 2;
        setRowColor(g, 8, this.cursor);
        g.drawString("State:", 1, y1 + 1, 0);
        g.drawRect(stringWidth + 3, y1, boxWidth, g.getFont().getHeight() + 3);

        AppController.getInstance().drawTextField(g, stringWidth + 4, y1 + 1, this.stateList.getString(this.stateList.getSelectedIndex()), false, boxWidth - 3);
      }

      y1 += g.getFont().getHeight() + 3 + 2;
      setRowColor(g, 9, this.cursor);
      g.drawRect(stringWidth + 3, y1, boxWidth, g.getFont().getHeight() + 3);

      AppController.getInstance().drawTextField(g, stringWidth + 4, y1 + 1, this.yesNoOptions[this.privacyGroup.getSelectedIndex()], false, boxWidth - 3);

      g.drawString("Privacy:", 1, y1 + 1, 0);

      y1 += g.getFont().getHeight() + 3 + 2;

      // The queue was stopped earlier in this paint, so it only restarts when one of rows 5 to 7
      // has focus.
      if (label != null)
      {
        AppController.getInstance().eventQueue.addItem(label);
        AppController.getInstance().eventQueue.start();
      }

      // The scroll bar is drawn at the right edge from the ListScroller's own viewHeight,
      // scrollOffset and step, not from this screen's scroll fields.
      if (this.scroller.scrollable)
      {
        AppController appController = AppController.getInstance();
        int width = getContentWidth() - 4;
        int y = this.scroller.viewHeight;
        int top = this.scroller.scrollOffset;
        int height = this.scroller.step;

        AppController.getInstance();
        appController.drawTiledScroll(g, width, 0, y, height, top);
      }
      this.needsRepaint = false;
      // 15 pixels of bottom margin count toward the layout height.
      y1 += 15;

      // scroll metrics are computed once, from the first full layout
      if (this.pageCount == 0)
      {
        // Example: ten rows with rowHeight 19 end at 5 + 190 + 15 = 210, so pageCount is 11. A
        // content height of 180 gives firstVisible 9 and scrollRange 2, and scrollOffset starts at
        // 9.
        this.pageCount = (y1 / this.rowHeight);
        this.firstVisible = (getContentHeight() / this.rowHeight);
        this.scrollRange = (this.pageCount - this.firstVisible);
        this.scrollOffset = this.firstVisible;
      }
    }
    catch (Exception e)
    {
    }
    return AppController.getInstance().canvas.backBuffer;
  }

  /**
   * Picks the focus colour when the row index equals the focused position and the normal colour
   * otherwise, keeping it in highlightColor. The label, box and text of the row are all drawn in
   * it.
   */
  private void setRowColor(Graphics g, int itemIndex, int itemPosition) {
    if (itemIndex == itemPosition)
    {
      AppController.getInstance();
      this.highlightColor = 5425663;
      g.setColor(this.highlightColor);
    }
    else
    {
      AppController.getInstance();
      this.highlightColor = 3889560;
      g.setColor(this.highlightColor);
    }
  }

  /**
   * Puts the native editor for the focused entry on the display, and commandAction brings the
   * canvas back when it is confirmed. In login mode, index 2 switches to forgot mode instead.
   */
  private void openCurrentField()
  {
    if (loginMode)
    {
      switch (this.loginIndex)
      {
      case 0:
        AppController.getInstance().display.setCurrent(this.loginUserBox);
        break;
      case 1:
        AppController.getInstance().display.setCurrent(this.loginPasswordBox);
        break;
      case 2:
        loginMode = false;
        forgotMode = true;
        AppController.getInstance().display.setCurrent(this.forgotForm);
      }
      return;
    }
    switch (this.cursor)
    {
    case 0:
      AppController.getInstance().display.setCurrent(this.nameBox);
      break;
    case 1:
      AppController.getInstance().display.setCurrent(this.ageBox);
      break;
    case 2:
      AppController.getInstance().display.setCurrent(this.genderList);
      break;
    case 3:
      // Phone and user-name boxes locked with 131072 are not opened, so selecting those rows does
      // nothing.
      if (this.phoneBox.getConstraints() != 131072)
        AppController.getInstance().display.setCurrent(this.phoneBox);
      break;
    case 4:
      AppController.getInstance().display.setCurrent(this.emailBox);
      break;
    case 5:
      if (this.userNameBox.getConstraints() != 131072)
        AppController.getInstance().display.setCurrent(this.userNameBox);
      break;
    case 6:
      AppController.getInstance().display.setCurrent(this.passwordBox);
      break;
    case 7:
      AppController.getInstance().display.setCurrent(this.confirmPasswordBox);
      break;
    case 8:
      if (this.stateList != null)
        AppController.getInstance().display.setCurrent(this.stateList);
      else
        AppController.getInstance().display.setCurrent(this.privacyForm);
      break;
    case 9:
      // Row 9 is the privacy form, which holds the terms notice and the Yes/No choice.
      AppController.getInstance().display.setCurrent(this.privacyForm);
    }
  }
}
