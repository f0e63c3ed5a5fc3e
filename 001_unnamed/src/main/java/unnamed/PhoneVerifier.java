/*
 * Verifies a phone number in the background for a registration form. It asks the shared
 * SmsVerifier to send a verification for the typed number, polls once a second until the verified
 * flag is set, and then reads the sender address. A non-empty address marks the form verified,
 * writes the number back into the phone box, stores it in preferences, shows a success popup for
 * three seconds and submits the registration. Otherwise it drops the verifier singleton and shows
 * a failure popup.
 */
package unnamed;

import com.rennevan.autumn.main.AppContext;

final class PhoneVerifier extends Thread {
   private final RegistrationForm owner;

   PhoneVerifier(RegistrationForm form) {
      this.owner = form;
   }

   public final void run() {
      SmsVerifier.getInstance().sendVerification(this.owner.phoneBox.getString());

      // Poll until the verifier reports that the check has finished
      while(!SmsVerifier.getInstance().verified) {
         try {
            this.sleep(1000L);
         } catch (Exception e) {
         }
      }

      RegistrationForm.setLastSubmitted(this.owner, SmsVerifier.getInstance().getSenderAddress());
      if(RegistrationForm.getLastSubmitted(this.owner) != null && !RegistrationForm.getLastSubmitted(this.owner).equals("")) {
         RegistrationForm.setPhoneVerified(this.owner, true);
         this.owner.phoneBox.setString(RegistrationForm.getLastSubmitted(this.owner));
         this.owner.phoneBox.setConstraints(131072);
         AppContext.getInstance().prefs.setValue(RegistrationForm.getLastSubmitted(this.owner), 1);
         this.owner.phoneBox.setString(RegistrationForm.getLastSubmitted(this.owner));
         this.owner.phoneBox.setConstraints(131072);
         AppContext.getInstance().getMenuCodes().show(28, "Success", "Phone Number has been verified successfully.", true);

         try {
            Thread.sleep(3000L);
         } catch (InterruptedException e) {
         }

         // Hides the success popup before submitting.
         AppContext.getInstance().mainCanvas.popupVisible = false;
         // During a search, only phone, email and name are submitted; age, gender and state are
         // passed as null.
         if(!AppContext.getInstance().isSearching) {
            this.owner.submitRegistration(this.owner.phoneBox.getString(), this.owner.emailBox.getString(), this.owner.nameBox.getString(), this.owner.ageBox.getString(), this.owner.genderList.getString(this.owner.genderList.getSelectedIndex()), RegistrationForm.getSelectedState(this.owner));
         } else {
            this.owner.submitRegistration(this.owner.phoneBox.getString(), this.owner.emailBox.getString(), this.owner.nameBox.getString(), null, null, null);
         }

      } else {
         SmsVerifier.instance = null;
         AppContext.getInstance().getMenuCodes().show(6, "Failure", "Sorry, An error occurred in verification process. Please check your phone number or try again after few minutes.", true);
         RegistrationForm.setPhoneVerified(this.owner, false);
      }
   }
}
