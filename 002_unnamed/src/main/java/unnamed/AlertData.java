/*
 * Holds three public mutable fields, initialized to -1, null and -1.
 */
package unnamed;

// ===========================================================================
// AlertData -- data holder for alert response
// ===========================================================================
final class AlertData {
   public int kind = -1;
   public String text = null;
   public int code = -1;

   /**
    * The argument is unused; every field keeps its initial value.
    */
   AlertData(DownloadsScreen source) {
   }
}
