/*
 * Drives a phone-screen registration and profile form. The constructor builds one native editor
 * per field, as text boxes and exclusive lists prefilled from stored preferences. render draws
 * every field as a row on the shared main canvas, and handleKey moves a selection through the rows
 * or opens the matching editor. Soft-key commands validate the entries and then start phone
 * verification, send a registration, or send a profile update or restore request through
 * NotificationHelper, with this form as the listener. The server reply arrives in readStream,
 * which decodes a status code, writes values back into preferences, stops the request thread saved
 * by onResponse and shows a result pop-up. The static field indices and fieldCount depend on
 * AppContext.isSearching at construction time, and the search layout has only name, phone and
 * email rows.
 */
package unnamed;

import com.rennevan.autumn.main.AppContext;
import com.rennevan.autumn.main.MainMidlet;

import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class RegistrationForm extends BaseScreen implements AdLoadListener, CommandListener {
   /**
    * Choices for the State list, which exists only outside search mode when preference 11 equals
    * "India"; the last entry, "Other", is a catch-all.
    */
   private String[] stateNames = new String[]{"Andhra Pradesh", "Arunachal Pradesh", "Assam", "Bihar", "Chhattisgarh", "Goa", "Gujarat", "Haryana", "Himachal Pradesh", "Jammu and Kashmir", "Jharkhand", "Karnataka", "Kerala", "Madhya Pradesh", "Maharashtra", "Manipur", "Meghalaya", "Mizoram", "Nagaland", "Orissa", "Punjab", "Rajasthan", "Sikkim", "Tamil Nadu", "Tripura", "Uttarakhand", "Uttar Pradesh", "West Bengal", "Other"};
   private List stateList = null;
   protected TextBox phoneBox = null;
   protected TextBox emailBox = null;
   protected TextBox nameBox = null;
   protected TextBox ageBox = null;
   protected List genderList = null;
   /**
    * Row positions of each field in the selection order. They are static, so every instance shares
    * them and each constructor rewrites them. In search mode only phone and email move, to rows 1
    * and 2, while the other indices keep whatever they last held.
    */
   private static int phoneFieldIndex = 3;
   private static int emailFieldIndex = 4;
   private static int nameFieldIndex = 0;
   private static int ageFieldIndex = 1;
   private static int genderFieldIndex = 2;
   private static int stateFieldIndex = 5;
   /**
    * Number of selectable rows, counted up as the constructor creates editors; outside search mode
    * it also counts the consent toggle row. Search mode gives 3 (name, phone, email); otherwise it
    * is 6, or 7 when the State list exists.
    */
   private int fieldCount = 0;
   private String[] genderNames = new String[]{"Male", "Female"};
   /**
    * Request thread handed over by onResponse; each completion, failure or cancel path clears its
    * running flag and drops the reference.
    */
   private ServerRequestThread callback = null;
   private String storedPhone = null;
   /**
    * Written and read only through the static accessors at the end of the class.
    */
   private String lastSubmitted = new String();
   /**
    * True once the phone number came from AppContext, stored preferences or the application
    * property; while it is false, the register command runs phone verification instead of
    * submitting.
    */
   private boolean phoneVerified = false;
   /**
    * State name captured by the register command; it stays empty unless the State list exists and
    * preference 11 is "India".
    */
   private String selectedState = "";
   /**
    * Currently highlighted row, from 0 to fieldCount - 1; handleKey maps it to an editor and
    * render passes it to the highlight drawing.
    */
   private int selectedIndex = 0;
   /**
    * Chooses update mode. It swaps the primary soft key in initCommands, skips reading a user ID
    * in readStream and picks the success message.
    */
   public boolean profileUpdate = false;
   private String marketingNote = "Use this information for marketing purposes:";
   private String termsText = "By submitting this form , I am granting my acceptance to the terms and conditions listed on the cricketcompanion website";
   /**
    * Both line arrays are wrapped once in the constructor, so render only draws the stored lines.
    */
   private String[] termsLines = null;
   private String[] marketingLines = null;
   /**
    * Created lazily in the first repaint, once font and image sizes are known. handleKey
    * dereferences it on up and down keys, so a repaint must come before the first such key.
    */
   private Pager scrollBar;
   /**
    * Sticky flag that keeps the form shifted upward while the selection moves among the lower
    * rows. It is set when row 5 is reached and cleared only when the selection is back on row 2.
    */
   private boolean scrollingDown = false;

   public RegistrationForm() {
      // Resets preference 32 to "Y" on every construction, so the consent box starts ticked
      // whatever was chosen before.
      AppContext.getInstance().prefs.setValue("Y", 32);
      // Both texts are wrapped to getWidth() - 36 pixels, for example 204 pixels per line on a
      // 240-pixel screen; the terms are wrapped with the small font and the marketing note with
      // the title font.
      this.termsLines = TextUtil.wrapText(this.termsText, AppContext.getInstance().getSmallFont(), this.getWidth() - 36);
      this.marketingLines = TextUtil.wrapText(this.marketingNote, AppContext.getInstance().getTitleFont(), this.getWidth() - 36);
      // Search mode shortens the form, so phone and email become rows 1 and 2. The full form uses
      // name 0, age 1, gender 2, phone 3, email 4 and state 5.
      if(AppContext.getInstance().isSearching) {
         phoneFieldIndex = 1;
         emailFieldIndex = 2;
      } else {
         phoneFieldIndex = 3;
         emailFieldIndex = 4;
         nameFieldIndex = 0;
         ageFieldIndex = 1;
         genderFieldIndex = 2;
         stateFieldIndex = 5;
      }

      // Each editor is a separate native screen; its single OK command is routed to commandAction,
      // which returns to the main canvas.
      this.nameBox = new TextBox("Name:", "", 80, 0);
      // Preference 10 holds the saved name; a null value leaves the box empty.
      String name = AppContext.getInstance().prefs.getValue(10);
      if(name != null) {
         this.nameBox.setString(name);
      }

      this.nameBox.addCommand(new Command("OK", Command.OK, 1));
      this.nameBox.setCommandListener(this);
      ++this.fieldCount;
      if(!AppContext.getInstance().isSearching) {
         // The NUMERIC constraint and the size limit of 3 restrict age to at most three digits.
         this.ageBox = new TextBox("Age:", "", 3, TextField.NUMERIC);
         String age = AppContext.getInstance().prefs.getValue(17);
         if(age != null) {
            this.ageBox.setString(age);
         }

         this.ageBox.addCommand(new Command("OK", Command.OK, 1));
         this.ageBox.setCommandListener(this);
         ++this.fieldCount;
      }

      if(!AppContext.getInstance().isSearching) {
         this.genderList = new List("Gender:", List.EXCLUSIVE, this.genderNames, (Image[])null);
         this.genderList.addCommand(new Command("OK", Command.OK, 1));
         this.genderList.setCommandListener(this);
         String gender = AppContext.getInstance().prefs.getValue(18);
         // Any stored gender other than exactly "Male" selects the second entry; with nothing
         // stored, the list keeps its default selection.
         if(gender != null && !gender.equals("")) {
            (new StringBuffer()).append("gender: ").append(gender).toString();
            if(gender.equals("Male")) {
               this.genderList.setSelectedIndex(0, true);
            } else {
               this.genderList.setSelectedIndex(1, true);
            }
         }

         ++this.fieldCount;
      }

      // Phone prefill uses the number known to AppContext first, and the stored or
      // application-property number below replaces it when present. Either source marks the phone
      // as verified and sets TextField.UNEDITABLE (131072), so the box cannot be changed.
      this.phoneBox = new TextBox("Phone Number*:", "", 15, TextField.PHONENUMBER);
      if(AppContext.getInstance().getPhoneNumber() != null && !AppContext.getInstance().getPhoneNumber().equals("")) {
         this.phoneVerified = true;
         this.phoneBox.setString(AppContext.getInstance().getPhoneNumber());
         this.phoneBox.setConstraints(131072);
      }

      this.phoneBox.addCommand(new Command("OK", Command.OK, 1));
      this.phoneBox.setCommandListener(this);
      ++this.fieldCount;
      // Falls back to the "phone" application property only when preference 1 is null, not when it
      // is empty; a non-empty result is written back to preference 1.
      this.storedPhone = AppContext.getInstance().prefs.getValue(1);
      if(this.storedPhone == null) {
         this.storedPhone = AppContext.getInstance().midlet.getAppProperty("phone");
      }

      if(this.storedPhone != null && !this.storedPhone.equals("")) {
         AppContext.getInstance().prefs.setValue(this.storedPhone, 1);
         this.phoneVerified = true;
         this.phoneBox.setString(this.storedPhone);
         this.phoneBox.setConstraints(131072);
      }

      // Email is mandatory; the box allows 80 characters and starts from preference 2.
      this.emailBox = new TextBox("Email Address*:", "", 80, TextField.EMAILADDR);
      String email = AppContext.getInstance().prefs.getValue(2);
      if(email != null) {
         this.emailBox.setString(email);
      }

      this.emailBox.addCommand(new Command("OK", Command.OK, 1));
      this.emailBox.setCommandListener(this);
      ++this.fieldCount;
      // The State row is created only when preference 11 equals "India". The increment after it
      // counts the consent toggle row, which exists in every non-search layout.
      if(!AppContext.getInstance().isSearching) {
         if(AppContext.getInstance().prefs.getValue(11) != null && AppContext.getInstance().prefs.getValue(11).equals("India")) {
            this.stateList = new List("State:", List.EXCLUSIVE, this.stateNames, (Image[])null);
            this.stateList.addCommand(new Command("OK", Command.OK, 1));
            this.stateList.setCommandListener(this);
            ++this.fieldCount;
         }

         ++this.fieldCount;
      }

   }

   /**
    * Keeps the request thread so that later completion, failure or cancel paths can stop it.
    */
   public final void onResponse(ServerRequestThread thread) {
      this.callback = thread;
   }

   /**
    * Shared listener for every editor's OK command. The editor already holds the entered value, so
    * returning to the main canvas and marking a redraw is enough to show it.
    */
   public final void commandAction(Command command, Displayable displayable) {
      this.needsRedraw = true;
      AppContext.getInstance().display.setCurrent(AppContext.getInstance().mainCanvas);
   }

   /**
    * Returns to the main canvas before sending. NotificationHelper gets this form as its listener,
    * so the reply comes back through readStream.
    */
   public final void submitRegistration(String phone, String email, String name, String age, String gender, String state) {
      AppContext.getInstance().midlet.getAppProperty("MIDlet-Version");
      AppContext.getInstance().getDeviceModel();
      AppContext.getInstance().display.setCurrent(AppContext.getInstance().mainCanvas);
      AppContext.getInstance();
      NotificationHelper.requestUserRegistration(this, phone, email, name, age, gender, state);
   }

   /**
    * Decodes the server reply, whose first int is a status. 1 means the registration or update
    * succeeded, 3 carries an existing profile to restore, and 2 is handed to the alert screen with
    * the stream. Any other value carries a message code, title and text for a pop-up. Any
    * exception stops the request thread, hides the dialog and clears the phone box.
    */
   public final void readStream(InputStream stream) {
      try {
         // The image cache is cleared before decoding, on every reply.
         AppContext.getInstance().getImageCache().clearCache();
         StreamCodec codec = new StreamCodec();
         int status = codec.readInt(stream);
         if(status == 1) {
            if(!this.profileUpdate) {
               // A user ID string is read and stored under preference 0 only for a new
               // registration; in update mode nothing more is read from the stream.
               String userId = codec.readString(stream);
               AppContext.getInstance().prefs.setValue(userId, 0);
            }

            // On success, the values typed into the form become the stored profile; age and gender
            // are saved only when their editors exist.
            AppContext.getInstance().prefs.setValue(this.phoneBox.getString(), 1);
            AppContext.getInstance().prefs.setValue(this.emailBox.getString(), 2);
            if(this.ageBox != null) {
               AppContext.getInstance().prefs.setValue(this.ageBox.getString(), 17);
            }

            if(this.genderList != null) {
               AppContext.getInstance().prefs.setValue(this.genderList.getString(this.genderList.getSelectedIndex()), 18);
            }

            AppContext.getInstance().prefs.setValue(this.nameBox.getString(), 10);
            MainMidlet.isRegistered = true;
            if(this.callback != null) {
               this.callback.running = false;
               this.callback = null;
            }

            AppContext.getInstance().getDialogScreen().hide();
            // A pending redirect sends the user to the photo screen, placed below the header image
            // height, and is cleared so it fires once.
            if(AppContext.getInstance().getPhotoScreen().pendingRedirect) {
               AppContext.getInstance().getPhotoScreen().pendingRedirect = false;
               AppContext.getInstance().getMenuCodes().show(5, "Success", "Thank you for registering with CricketCompanion.", true);
               AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().getPhotoScreen(), 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
               AppContext.getInstance().display.setCurrent(AppContext.getInstance().mainCanvas);
            } else {
               // the pending reply first: sending it takes the pop-up over and closes it
               AppContext.getInstance().scheduleScreen = null;
               AppContext.getInstance().midlet.checkPendingQuizePoll();
               if(this.profileUpdate) {
                  AppContext.getInstance().getMenuCodes().show(5, "Success", "Your profile has been updated successfully.", true);
               } else if(!this.profileUpdate) {
                  AppContext.getInstance().getMenuCodes().show(5, "Success", "Thank you for registering with CricketCompanion.", true);
               }
            }

            // A pending refresh is consumed here by restarting the report screen update.
            if(AppContext.getInstance().isRefreshing) {
               AppContext.getInstance().isRefreshing = false;
               AppContext.getInstance().getReportScreen().startUpdate();
            }

            AppContext.getInstance().mainCanvas.refresh();
            System.gc();
            Runtime.getRuntime().gc();
         } else {
            if(status == 3) {
               // Restore fields must be read in exactly this order: user ID, name, phone, email,
               // gender, age as an int, then one more string. Age is stored as text, so 25 becomes
               // "25" under preference 17.
               String userId = codec.readString(stream);
               AppContext.getInstance().prefs.setValue(userId, 0);
               String name = codec.readString(stream);
               AppContext.getInstance().prefs.setValue(name, 10);
               String phone = codec.readString(stream);
               AppContext.getInstance().prefs.setValue(phone, 1);
               String email = codec.readString(stream);
               AppContext.getInstance().prefs.setValue(email, 2);
               String gender = codec.readString(stream);
               AppContext.getInstance().prefs.setValue(gender, 18);
               int age = codec.readInt(stream);
               String ageText = Integer.toString(age);
               AppContext.getInstance().prefs.setValue(ageText, 17);
               // Stored under preference 19; no row of this form shows it.
               String extraField = codec.readString(stream);
               AppContext.getInstance().prefs.setValue(extraField, 19);
               MainMidlet.isRegistered = true;
               if(this.callback != null) {
                  this.callback.running = false;
                  this.callback = null;
               }

               AppContext.getInstance().getDialogScreen().hide();
               // The restore message depends on AppContext.alertScreen: the longer greeting when
               // it is null, the short one otherwise.
               if(!AppContext.getInstance().getPhotoScreen().pendingRedirect) {
                  if(AppContext.getInstance().alertScreen == null) {
                     AppContext.getInstance().getMenuCodes().show(5, "Success", "Dear User, you are already registered with CricketCompanion. Your primary profile has been restored successfully", true);
                  } else {
                     AppContext.getInstance().getMenuCodes().show(5, "Success", "Your profile has been restored successfully", true);
                  }

                  AppContext.getInstance().scheduleScreen = null;
                  AppContext.getInstance().midlet.checkPendingQuizePoll();
               } else {
                  AppContext.getInstance().getPhotoScreen().pendingRedirect = false;
                  if(AppContext.getInstance().alertScreen == null) {
                     AppContext.getInstance().getMenuCodes().show(5, "Success", "Dear User, you are already registered with CricketCompanion. Your primary profile has been restored successfully", true);
                  } else {
                     AppContext.getInstance().getMenuCodes().show(5, "Success", "Your profile has been restored successfully", true);
                  }

                  AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().getPhotoScreen(), 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
                  AppContext.getInstance().display.setCurrent(AppContext.getInstance().mainCanvas);
               }

               if(AppContext.getInstance().isRefreshing) {
                  AppContext.getInstance().isRefreshing = false;
                  AppContext.getInstance().getReportScreen().startUpdate();
               }

               AppContext.getInstance().mainCanvas.refresh();
               System.gc();
               Runtime.getRuntime().gc();
            } else if(status == 2) {
               // The alert screen reads the rest of the stream itself with the same codec.
               AppContext.getInstance().getAlertScreen().handleResponse(codec, stream);
            } else {
               // Only message codes 12 and 22 are followed by one extra string, which is kept in
               // AppContext.pendingUrl before the pop-up shows the server's code, title and
               // message.
               int messageCode = codec.readInt(stream);
               String title = codec.readString(stream);
               String message = codec.readString(stream);
               AppContext.getInstance().getDialogScreen().hide();
               if(messageCode == 12) {
                  AppContext.pendingUrl = codec.readString(stream);
               } else if(messageCode == 22) {
                  AppContext.pendingUrl = codec.readString(stream);
               }

               AppContext.getInstance().midlet.checkPendingQuizePoll();
               AppContext.getInstance().getMenuCodes().show(messageCode, title, message, true);
               if(this.callback != null) {
                  this.callback.running = false;
                  this.callback = null;
               }

               System.gc();
               Runtime.getRuntime().gc();
            }
         }

      } catch (Exception ex) {
         ex.printStackTrace();
         if(this.callback != null) {
            this.callback.running = false;
            this.callback = null;
         }

         AppContext.getInstance().getDialogScreen().hide();
         // Constraint 3 is TextField.PHONENUMBER without UNEDITABLE, so after a failed reply the
         // user must type the phone number again; phoneVerified is left as it was.
         this.phoneBox.setString("");
         this.phoneBox.setConstraints(3);
         return;
      }
   }

   /**
    * Completion hook: stops and drops the request thread and resets AppContext.startTime to zero.
    */
   public final void onDone() {
      if(this.callback != null) {
         this.callback.running = false;
         this.callback = null;
      }

      AppContext.getInstance().startTime = 0L;
   }

   /**
    * The primary command is register for a new registration and update-all in update mode; the
    * back command is set in both cases.
    */
   public final void initCommands() {
      if(!this.profileUpdate) {
         AppContext.getInstance().mainCanvas.setCommands(AppContext.getInstance().registerCommand, AppContext.getInstance().backCommand, true);
      } else {
         AppContext.getInstance().mainCanvas.setCommands(AppContext.getInstance().updateAllCommand, AppContext.getInstance().backCommand, true);
      }
   }

   /**
    * Draws nothing; the whole form is drawn in render.
    */
   public final void paintOverlay(Graphics graphics) {
   }

   /**
    * While a pop-up is visible, every key goes to it. Otherwise game actions steer the form: UP
    * (1) and DOWN (6) move the selection and scroll the pager when the selection leaves the
    * visible window, and FIRE (8) opens the editor for the selected row or toggles consent.
    */
   protected final void handleKey(int keyCode) {
      if(AppContext.getInstance().mainCanvas.popupVisible) {
         AppContext.getInstance().getMenuCodes().handleKey(keyCode);
         this.getCanvas().refresh();
      } else {
         switch(AppContext.getInstance().mainCanvas.getGameAction(keyCode)) {
            case 1:
               // Moving up is ignored while a network request is busy, but moving down is not
               // checked against it. Case 1 falls through into the break below.
               if(!AppContext.getInstance().isNetworkBusy && this.selectedIndex > 0) {
                  --this.selectedIndex;
                  if(this.selectedIndex < this.scrollBar.offset) {
                     this.scrollBar.scrollUp();
                  }

                  this.needsRedraw = true;
                  this.getCanvas().refresh();
               }
            case 2:
            case 3:
            case 4:
            case 5:
            case 7:
            default:
               break;
            case 6:
               // Stops at the last row, fieldCount - 1. When the new row reaches the pager's
               // endIndex, the view scrolls one step down.
               if(this.selectedIndex < this.fieldCount - 1) {
                  ++this.selectedIndex;
                  if(this.selectedIndex >= this.scrollBar.endIndex) {
                     this.scrollBar.scrollDown();
                  }

                  this.needsRedraw = true;
                  this.getCanvas().refresh();
               }
               break;
            case 8:
               // Row numbers mean different editors in each layout. In search mode row 1 is phone
               // and row 2 is email; otherwise rows 1 and 2 are age and gender, row 3 is phone and
               // row 4 is email.
               switch(this.selectedIndex) {
                  case 0:
                     AppContext.getInstance().display.setCurrent(this.nameBox);
                     return;
                  case 1:
                     if(AppContext.getInstance().isSearching) {
                        AppContext.getInstance().display.setCurrent(this.phoneBox);
                        return;
                     }

                     AppContext.getInstance().display.setCurrent(this.ageBox);
                     return;
                  case 2:
                     if(AppContext.getInstance().isSearching) {
                        AppContext.getInstance().display.setCurrent(this.emailBox);
                        return;
                     }

                     AppContext.getInstance().display.setCurrent(this.genderList);
                     return;
                  case 3:
                     AppContext.getInstance().display.setCurrent(this.phoneBox);
                     return;
                  case 4:
                     AppContext.getInstance().display.setCurrent(this.emailBox);
                     return;
                  // Row 5 is the State list when it exists and the consent toggle otherwise; row 6
                  // exists only with the State list and is then the toggle.
                  case 5:
                     if(this.stateList != null) {
                        AppContext.getInstance().display.setCurrent(this.stateList);
                        return;
                     }

                     this.toggleOption();
                     return;
                  case 6:
                     this.toggleOption();
                     return;
                  default:
                     return;
               }
         }
      }

   }

   protected final void onKeyReleased(int keyCode) {
   }

   /**
    * Dispatches soft-key commands by identity against the shared command objects held in
    * AppContext.
    */
   protected final void handleCommand(SoftKeyCommand command) {
      // Back abandons the form: pending quizzes or polls are checked, the request thread is
      // stopped and AppContext.scheduleScreen is cleared.
      if(command == AppContext.getInstance().backCommand) {
         AppContext.getInstance().midlet.checkPendingQuizePoll();
         if(this.callback != null) {
            this.callback.running = false;
            this.callback = null;
         }

         System.gc();
         Runtime.getRuntime().gc();
         AppContext.getInstance().scheduleScreen = null;
      } else if(command == AppContext.getInstance().registerCommand) {
         // The state is captured before validation, so it is kept even when the checks below
         // reject the entry.
         if(this.stateList != null && AppContext.getInstance().prefs.getValue(11) != null && AppContext.getInstance().prefs.getValue(11).equals("India")) {
            this.selectedState = this.stateList.getString(this.stateList.getSelectedIndex());
         }

         // Phone and email must be non-empty and the email must contain '@'; both failures show
         // the same mandatory-fields message and stop.
         if(this.phoneBox.getString().equals("") || this.emailBox.getString().equals("")) {
            AppContext.getInstance().getMenuCodes().show(5, "Error", "Fields with * are mandatory.", true);
            return;
         }

         if(this.emailBox.getString().indexOf("@") == -1) {
            AppContext.getInstance().getMenuCodes().show(5, "Error", "Fields with * are mandatory.", true);
            return;
         }

         // An unverified phone starts a PhoneVerifier thread after marking any earlier SmsVerifier
         // instance unverified and discarding it; submission is left to that flow.
         if(!this.phoneVerified) {
            if(SmsVerifier.instance != null) {
               SmsVerifier.instance.verified = false;
            }

            SmsVerifier.instance = null;
            AppContext.getInstance().getMenuCodes().show(28, "Please Wait", "Dear user, we are authenticating your phone number. Please wait...", true);
            (new PhoneVerifier(this)).start();
            return;
         }

         if(this.phoneVerified) {
            if(!AppContext.getInstance().isSearching) {
               // The full layout sends age, gender and the captured state; search mode passes null
               // for all three.
               this.submitRegistration(this.phoneBox.getString(), this.emailBox.getString(), this.nameBox.getString(), this.ageBox.getString(), this.genderList.getString(this.genderList.getSelectedIndex()), this.selectedState);
               return;
            }

            this.submitRegistration(this.phoneBox.getString(), this.emailBox.getString(), this.nameBox.getString(), null, null, null);
            return;
         }
      } else {
         // OK only closes the pop-up and repaints.
         if(command == AppContext.getInstance().okCommand) {
            AppContext.getInstance().mainCanvas.popupVisible = false;
            this.needsRedraw = true;
            this.getCanvas().refresh();
            return;
         }

         if(command == AppContext.getInstance().updateCommand) {
            AppContext.getInstance().launchAndExit();
            return;
         }

         // Profile update reads every editor, including age and gender, so it needs the full
         // non-search layout. Only the email is validated, with a separate message for a missing
         // '@'. Whatever the outcome, the main canvas is shown again and a pending refresh
         // restarts the report update.
         if(command == AppContext.getInstance().updateAllCommand) {
            String state = "";
            if(AppContext.getInstance().prefs.getValue(11) != null && AppContext.getInstance().prefs.getValue(11).equals("India")) {
               state = this.stateList.getString(this.stateList.getSelectedIndex());
            }

            String email = this.emailBox.getString();
            String name = this.nameBox.getString();
            String phone = this.phoneBox.getString();
            String age = this.ageBox.getString();
            String gender = this.genderList.getString(this.genderList.getSelectedIndex());
            if(email.equals("")) {
               AppContext.getInstance().getMenuCodes().show(5, "Error", "Fields with * are mandatory.", true);
            } else if(email.indexOf("@") == -1) {
               AppContext.getInstance().getMenuCodes().show(5, "Error", "You have typed an invalid email address.", true);
            } else {
               NotificationHelper.requestUserProfileUpdate(this, email, name, phone, age, gender, state);
               AppContext.getInstance().display.setCurrent(AppContext.getInstance().mainCanvas);
            }

            AppContext.getInstance().display.setCurrent(AppContext.getInstance().mainCanvas);
            if(AppContext.getInstance().isRefreshing) {
               AppContext.getInstance().isRefreshing = false;
               AppContext.getInstance().getReportScreen().startUpdate();
            }
         } else if(command == AppContext.getInstance().restoreCommand) {
            AppContext.getInstance().mainCanvas.popupVisible = false;
            this.needsRedraw = true;
            this.getCanvas().refresh();
            // Restore asks for the profile using the type of the pop-up's currently selected item.
            NotificationHelper.requestUserProfile(this, AppContext.getInstance().getMenuCodes().getCurrentItem().type);
         }

      }
   }

   /**
    * Repaints into the main canvas back buffer only when needsRedraw is set, and returns that
    * buffer either way; the flag is cleared first, so each request causes one repaint.
    */
   protected final Image render(Graphics graphics) {
      if(this.needsRedraw) {
         this.needsRedraw = false;
         graphics.setColor(4587777);
         graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
         int y = 2;
         int extraRows = 0;
         int headerHeight = 0;
         int checkOffset = 0;
         // Screens up to 240 pixels wide draw the consent check image 6 pixels lower.
         if(this.getWidth() <= 240) {
            checkOffset = 6;
         }

         int spacing;
         // Screens up to 176 pixels start at y 4 with 3-pixel spacing and no header. Wider screens
         // use 4-pixel spacing, and from 240 pixels they reserve the header image height.
         if(this.getWidth() <= 176) {
            // On narrow screens without a State list, the pager counts one extra row.
            if(this.stateList == null) {
               extraRows = 1;
            }

            y = 4;
            spacing = 3;
         } else {
            if(this.getWidth() >= 240) {
               headerHeight = AppContext.getInstance().getImageCache().getHeaderImage().getHeight();
            }

            spacing = 4;
         }

         if(this.scrollBar == null) {
            // The pager gets the total rows, the visible height and the rows per page. Example:
            // height 320, header 40, field image 26 and spacing 4 give (320 - 40) / 30 = 9 rows
            // per page, against 6 or 7 total rows.
            this.scrollBar = new Pager(this.fieldCount + extraRows, this.getHeight() - headerHeight, (this.getHeight() - headerHeight) / (AppContext.getInstance().getImageCache().getTxtFieldLeft().getHeight() + spacing));
         }

         // Screens 320 pixels or wider then tighten spacing to 1 and start at y 1; an already
         // built pager keeps the earlier spacing.
         if(this.getWidth() >= 320) {
            spacing = 1;
            y = 1;
         }

         int highlightWidth;
         // Between 177 and 239 pixels the highlight is 160 wide and no manual scrolling happens.
         // Other widths use 105 and shift the form when the pager can scroll.
         if(this.getWidth() > 176 && this.getWidth() < 240) {
            highlightWidth = 160;
         } else {
            if(this.scrollBar.scrollable) {
               // Reaching row 2 scrolls the pager up three steps and ends the shifted mode. Row 5,
               // or staying in shifted mode, scrolls down and moves the whole form up by 47
               // pixels, or by 72 when the State row is also drawn.
               if(this.selectedIndex == 2) {
                  this.scrollingDown = false;
                  if(this.getWidth() >= 320) {
                     headerHeight = AppContext.getInstance().getImageCache().getHeaderImage().getHeight();
                  }

                  this.scrollBar.scrollUp();
                  this.scrollBar.scrollUp();
                  this.scrollBar.scrollUp();
               } else if(this.selectedIndex == 5 || this.scrollingDown) {
                  this.scrollBar.scrollDown();
                  if(this.getWidth() >= 320) {
                     headerHeight = 0;
                  }

                  this.scrollingDown = true;
                  if(this.stateList == null) {
                     y = -47;
                  } else {
                     y = -72;
                  }
               }
            }

            highlightWidth = 105;
         }

         (BitmapFont.current = AppContext.getInstance().getTitleFont()).setRow(0);
         // The header image and title are drawn only from 240 pixels wide, and the rows start 7
         // pixels below the header.
         if(this.getWidth() >= 240) {
            graphics.drawImage(AppContext.getInstance().getImageCache().getHeaderImage(), 0, y, 0);
            TextUtil.drawText("Registeration Screen", (this.getWidth() - BitmapFont.current.stringWidth("Registeration Screen")) / 2, y + (AppContext.getInstance().getImageCache().getHeaderImage().getHeight() - BitmapFont.current.getCharHeight()) / 2, graphics);
            y += AppContext.getInstance().getImageCache().getHeaderImage().getHeight() + 7;
         }

         // Each row draws the highlight with its own index next to the current selection, then the
         // value clipped into the field area at x 55, then the label at x 5. Labels are centred
         // against the header image height, and y then advances by the field image height plus
         // spacing.
         AppContext.getInstance().drawHighlightBar(graphics, highlightWidth, 55, y, 0, this.selectedIndex);
         this.drawField(graphics, 55, y + 2, this.nameBox.getString(), this.needsRedraw, false);
         (BitmapFont.current = AppContext.getInstance().getTitleFont()).setRow(1);
         TextUtil.drawText("Name:", 5, y + (AppContext.getInstance().getImageCache().getHeaderImage().getHeight() - BitmapFont.current.getCharHeight()) / 2, graphics);
         y += AppContext.getInstance().getImageCache().getTxtFieldLeft().getHeight() + spacing;
         // Age and gender rows exist only in the full layout, so y advances only for rows that are
         // drawn.
         if(this.ageBox != null) {
            AppContext.getInstance().drawHighlightBar(graphics, highlightWidth, 55, y, ageFieldIndex, this.selectedIndex);
            this.drawField(graphics, 55, y + 2, this.ageBox.getString(), this.needsRedraw, false);
            (BitmapFont.current = AppContext.getInstance().getTitleFont()).setRow(1);
            TextUtil.drawText("Age:", 5, y + (AppContext.getInstance().getImageCache().getHeaderImage().getHeight() - BitmapFont.current.getCharHeight()) / 2, graphics);
            y += AppContext.getInstance().getImageCache().getTxtFieldLeft().getHeight() + spacing;
         }

         if(this.genderList != null) {
            AppContext.getInstance().drawHighlightBar(graphics, highlightWidth, 55, y, genderFieldIndex, this.selectedIndex);
            this.drawField(graphics, 55, y + 2, this.genderList.getString(this.genderList.getSelectedIndex()), this.needsRedraw, false);
            (BitmapFont.current = AppContext.getInstance().getTitleFont()).setRow(1);
            TextUtil.drawText("Gender:", 5, y + (AppContext.getInstance().getImageCache().getHeaderImage().getHeight() - BitmapFont.current.getCharHeight()) / 2, graphics);
            y += AppContext.getInstance().getImageCache().getTxtFieldLeft().getHeight() + spacing;
         }

         AppContext.getInstance().drawHighlightBar(graphics, highlightWidth, 55, y, phoneFieldIndex, this.selectedIndex);
         this.drawField(graphics, 55, y + 2, this.phoneBox.getString(), this.needsRedraw, false);
         (BitmapFont.current = AppContext.getInstance().getTitleFont()).setRow(1);
         TextUtil.drawText("Phone*:", 5, y + (AppContext.getInstance().getImageCache().getHeaderImage().getHeight() - BitmapFont.current.getCharHeight()) / 2, graphics);
         y += AppContext.getInstance().getImageCache().getTxtFieldLeft().getHeight() + spacing;
         AppContext.getInstance().drawHighlightBar(graphics, highlightWidth, 55, y, emailFieldIndex, this.selectedIndex);
         this.drawField(graphics, 55, y + 2, this.emailBox.getString(), this.needsRedraw, false);
         (BitmapFont.current = AppContext.getInstance().getTitleFont()).setRow(1);
         TextUtil.drawText("Email*:", 5, y + (AppContext.getInstance().getImageCache().getHeaderImage().getHeight() - BitmapFont.current.getCharHeight()) / 2, graphics);
         y += AppContext.getInstance().getImageCache().getTxtFieldLeft().getHeight() + spacing;
         // Repeats the constructor's condition, so the State row appears only while the list
         // exists and preference 11 is still "India".
         if(this.stateList != null && AppContext.getInstance().prefs.getValue(11) != null && AppContext.getInstance().prefs.getValue(11).equals("India")) {
            AppContext.getInstance().drawHighlightBar(graphics, highlightWidth, 55, y, stateFieldIndex, this.selectedIndex);
            this.drawField(graphics, 55, y + 2, this.stateList.getString(this.stateList.getSelectedIndex()), this.needsRedraw, false);
            (BitmapFont.current = AppContext.getInstance().getTitleFont()).setRow(1);
            TextUtil.drawText("State:", 5, y + (AppContext.getInstance().getImageCache().getHeaderImage().getHeight() - BitmapFont.current.getCharHeight()) / 2, graphics);
            y += AppContext.getInstance().getImageCache().getTxtFieldLeft().getHeight() + spacing;
         }

         // The check image holds both states side by side; the clip shows the ticked or the empty half.
         if(AppContext.getInstance().prefs.getValue(32).equals("Y")) {
            // With "Y" the image is drawn from x 5, and otherwise from x -7, so the same 12-pixel
            // clip at x 5 exposes the other half.
            graphics.setClip(5, y + checkOffset, 12, AppContext.getInstance().getImageCache().getCheckBox().getHeight() + 2);
            graphics.drawImage(AppContext.getInstance().getImageCache().getCheckBox(), 5, y + checkOffset, 0);
            graphics.setClip(0, 0, AppContext.getInstance().mainCanvas.getWidth(), AppContext.getInstance().mainCanvas.getHeight());
         } else {
            graphics.setClip(5, y + checkOffset, 12, AppContext.getInstance().getImageCache().getCheckBox().getHeight() + 2);
            graphics.drawImage(AppContext.getInstance().getImageCache().getCheckBox(), -7, y + checkOffset, 0);
            graphics.setClip(0, 0, AppContext.getInstance().mainCanvas.getWidth(), AppContext.getInstance().mainCanvas.getHeight());
         }

         // The marketing note and terms appear only in the full layout. The note uses the title
         // font while the toggle row is selected (row 5 without a State list, row 6 with one) and
         // the small font otherwise; each line advances by the check image height.
         if(!AppContext.getInstance().isSearching) {
            if(this.selectedIndex == 5 && this.stateList == null) {
               BitmapFont.current.setRow(1);

               for(int line = 0; line < this.marketingLines.length; ++line) {
                  TextUtil.drawText(this.marketingLines[line], 5 + AppContext.getInstance().getImageCache().getCheckBox().getWidth(), y, graphics);
                  y += AppContext.getInstance().getImageCache().getCheckBox().getHeight();
               }
            } else if(this.selectedIndex == 6) {
               BitmapFont.current.setRow(1);

               for(int line = 0; line < this.marketingLines.length; ++line) {
                  TextUtil.drawText(this.marketingLines[line], 5 + AppContext.getInstance().getImageCache().getCheckBox().getWidth(), y, graphics);
                  y += AppContext.getInstance().getImageCache().getCheckBox().getHeight();
               }
            } else {
               (BitmapFont.current = AppContext.getInstance().getSmallFont()).setRow(1);

               for(int line = 0; line < this.marketingLines.length; ++line) {
                  TextUtil.drawText(this.marketingLines[line], 5 + AppContext.getInstance().getImageCache().getCheckBox().getWidth(), y, graphics);
                  y += AppContext.getInstance().getImageCache().getCheckBox().getHeight();
               }
            }

            // The terms follow 2 pixels lower, in the small font.
            y += 2;
            (BitmapFont.current = AppContext.getInstance().getSmallFont()).setRow(1);

            for(int line = 0; line < this.termsLines.length; ++line) {
               TextUtil.drawText(this.termsLines[line], 5, y, graphics);
               y += AppContext.getInstance().getImageCache().getCheckBox().getHeight();
            }

            // A scroll indicator is drawn 4 pixels from the right edge when the pager can scroll.
            // It starts just below headerHeight, which is 0 while the form is shifted on screens
            // 320 pixels or wider.
            if(this.scrollBar.scrollable) {
               AppContext context = AppContext.getInstance();
               int barX = this.getWidth() - 4;
               int viewHeight = this.scrollBar.viewHeight;
               int step = this.scrollBar.step;
               int scrollOffset = this.scrollBar.scrollOffset;
               AppContext.getInstance();
               context.drawStripeBackground(graphics, barX, headerHeight + 1, viewHeight, step, scrollOffset);
            }
         }
      }

      // The clip is reset to the whole canvas even when nothing was redrawn.
      graphics.setClip(0, 0, AppContext.getInstance().mainCanvas.getWidth(), AppContext.getInstance().mainCanvas.getHeight());
      return AppContext.getInstance().mainCanvas.backBuffer;
   }

   /**
    * Draws one field value, appending a '|' mark to non-empty text when showCursor is set; the
    * clip keeps long text inside the field area.
    */
   private void drawField(Graphics graphics, int x, int y, String text, boolean showCursor, boolean selected) {
      if(showCursor && !text.equals("")) {
         text = (new StringBuffer()).append(text).append("|").toString();
      }

      // Clip width is 55 plus the field image width plus 50, for example 205 for a 100-pixel field
      // image, but it is fixed at 105 on screens exactly 176 pixels wide. Clip height is the
      // secondary font height plus 5, although the text is drawn in the title font.
      int clipWidth = 55 + AppContext.getInstance().getImageCache().getTxtFieldLeft().getWidth() + 50;
      if(this.getWidth() == 176) {
         clipWidth = 105;
      }

      graphics.setClip(55, y, clipWidth, AppContext.getInstance().getSecondaryFont().getCharHeight() + 5);
      (BitmapFont.current = AppContext.getInstance().getTitleFont()).setRow(0);
      TextUtil.drawText(text, 58, y + 3, graphics);
      graphics.setClip(0, 0, AppContext.getInstance().mainCanvas.getWidth(), AppContext.getInstance().mainCanvas.getHeight());
   }

   // Flips the marketing consent flag stored under preference 32.
   private void toggleOption() {
      if(AppContext.getInstance().prefs.getValue(32).equals("Y")) {
         AppContext.getInstance().prefs.setValue("N", 32);
      } else {
         AppContext.getInstance().prefs.setValue("Y", 32);
      }

      // Marks a redraw so the check image and the marketing font change at once.
      this.needsRedraw = true;
      this.getCanvas().refresh();
   }

   /**
    * These static accessors give other classes in the package access to private state; each setter
    * returns the value it stored, as an assignment expression does.
    */
   static String setLastSubmitted(RegistrationForm form, String value) {
      return form.lastSubmitted = value;
   }

   static String getLastSubmitted(RegistrationForm form) {
      return form.lastSubmitted;
   }

   static boolean setPhoneVerified(RegistrationForm form, boolean verified) {
      return form.phoneVerified = verified;
   }

   static String getSelectedState(RegistrationForm form) {
      return form.selectedState;
   }
}
